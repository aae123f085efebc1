/*
 * Tracks one measurement session. sessionStart resets timing and flags; then each reading fed to
 * checkValues is clamped, checked against the maximum and compared with a reference reading. The
 * reference moves only when a reading differs from it by more than 0.2. A reading that stays near
 * the reference for 60 s posts isSlowed once, and one near it for 120 s completes the session with
 * resultTemp. A strictly falling stack queues a spoken prompt and, after 30 s, posts isDisconnect.
 * Compose state carries temp and maxTemp; LiveData carries the one-off events.
 */
package com.garvimex.blind_thermometer.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData

import com.garvimex.blind_thermometer.utils.DateTimeUtil
import com.garvimex.blind_thermometer.utils.SpeechUtil

import kotlin.collections.ArrayDeque
import kotlin.math.abs

class Session {

    //время начала текущего сеанса
    var startTime: Long = 0

    //время окончания текущего сеанса
    var endTime: Long = 0

    //максимальная температура сеанса
    var maxTemp: MutableState<Float> = mutableStateOf(0.0f)

    //завершён ли сеанс?
    var isCompleted: Boolean = false

    //предыдущая температура
    var prevTemp: Float = 0f;

    //предыдущее время
    var prevTime: Long = 0;

    //температура в текущий момент
    var temp: MutableState<Float> = mutableStateOf(0.0f)

    //флаг замедления измерений
    var isMeasureSlowing = false

    //стек измерений
    var stack: ArrayDeque<Float> = ArrayDeque<Float>()

    //обнаружен положить на стол
    var lower = false

    //время начала первого положить на стол
    var startLower: Long = 0

    var isSlowed = MutableLiveData<Boolean>()
    var isLower = MutableLiveData<Boolean>()
    var isDisconnect = MutableLiveData<Boolean>()
    var resultTemp = 0f

    fun sessionStart() {
        prevTime = System.currentTimeMillis()
        startTime = System.currentTimeMillis()
        endTime = 0

        isCompleted = false
        isMeasureSlowing = false
        maxTemp.value = 0f

        stack.clear()
        startLower = 0
    }

    fun getSessionTime(): String {
        return DateTimeUtil.convertMinutes(System.currentTimeMillis() - startTime)
    }

    fun checkValues(measured: Float): Boolean {
        var t = measured
        // Clamps to 32–42, e.g. 31.5 becomes 32 and 43 becomes 42.
        if (t < 32f) t = 32f
        if (t > 42f) t = 42f
        temp.value = t

        //вычисляем максимальную температуру
        if (temp.value > maxTemp.value) maxTemp.value = temp.value

        //первый вход
        if (prevTemp == 0f) {
            // prevTemp of 0 marks that no reference exists yet, so this reading becomes the
            // reference and the maximum.
            prevTime = System.currentTimeMillis()
            prevTemp = temp.value
            maxTemp.value = temp.value
        }

        //передача на стол
        if (stack.size == 4 && stack[0] > stack[1] && stack[1] > stack[2] && stack[2] > stack[3]) {
            // The stack entries strictly falling from index 0 to 3 start the timer and the prompt
            // only once. Any other stack shape clears startLower, so the prompt can play again.
            if (startLower == 0L) {
                SpeechUtil.speechQueue2.add(
                    Speech().apply {
                        filename = "place_thermo.mp3"
                    }
                )
                startLower = System.currentTimeMillis()
            }
        } else {
            startLower = 0
        }
        if (startLower != 0L) {
            if (System.currentTimeMillis() - startLower > 30_000) {
                // Posted on every call while the fall has lasted over 30 s.
                isDisconnect.postValue(true)
            }
        }

        //если не двигаются  - начинаем серию измерений
        if (abs(temp.value - prevTemp) < 0.2f && (System.currentTimeMillis() - prevTime) >= 60_000 && !isMeasureSlowing) {
            // The flag keeps isSlowed from being posted again within one session.
            isMeasureSlowing = true
            isSlowed.postValue(true)
        }

        //завершаем измерение
        if (abs(temp.value - prevTemp) < 0.2f && (System.currentTimeMillis() - prevTime) >= 120_000) {
            // Example: reference 36.6 at T and a reading of 36.7 at T+120 s gives a difference of
            // 0.1, which completes the session with 36.7. This is re-evaluated on every later
            // call.
            println("temp = ${temp.value} time = ${System.currentTimeMillis() - prevTime} ")
            isCompleted = true
            endTime = System.currentTimeMillis()
            resultTemp = temp.value
        }

        //если текущая изменилась больше чем на 0,2
        if (abs(temp.value - prevTemp) > 0.2f) {
            // A jump such as 36.6 to 36.9 undoes completion and restarts both timers from this
            // reading. A difference of exactly 0.2 satisfies neither test, so it neither counts as
            // stable nor moves the reference.
            isCompleted = false;

            prevTime = System.currentTimeMillis();
            prevTemp = temp.value;
        }
        return isCompleted
    }
}
