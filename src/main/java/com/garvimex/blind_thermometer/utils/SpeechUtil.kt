/*
 * Plays the app's spoken prompts by feeding a shared queue of Speech items from a main-looper poll
 * that runs every 500 ms and starts one item at a time. Items that are asset files play through a
 * single reused MediaPlayer, and the rest go to TextToSpeech. The state-specific builders append
 * prompts to the queue and skip any that are already queued. isVoiceEnabled, touch exploration and
 * a set of critical prompts decide what gets queued or dropped. A second path, createSpeech,
 * builds one text per state and speaks a separate string queue after a 1500 ms delay.
 */
package com.garvimex.blind_thermometer.utils

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.accessibility.AccessibilityManager
import androidx.core.content.ContextCompat
import com.garvimex.blind_thermometer.BlindApp
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.global.Current.STATE.*
import com.garvimex.blind_thermometer.global.Current.device
import com.garvimex.blind_thermometer.global.Current.historyList
import com.garvimex.blind_thermometer.model.Speech
import java.util.Locale
import javax.inject.Singleton

@Singleton
object SpeechUtil {

    /**
     * Assigned in init; the OnInitListener reads it later, when initialisation reports its status.
     */
    lateinit var tts: TextToSpeech
    /**
     * Main-looper handler: the poll loop and createSpeech's delayed speaking both run on the main
     * thread, so their queue changes never interleave.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Used only by createSpeech; filled there and emptied by the delayed runnable it posts.
     */
    val speechQueue = mutableListOf<String>()
    /**
     * Main prompt queue. An asset item stays at the head while it plays and is removed on
     * completion or failure, while a TTS item is removed before it is spoken.
     */
    val speechQueue2 = mutableListOf<Speech>()
    /**
     * One player for every asset sound; it is reset after each sound so it returns to idle and
     * accepts a new data source.
     */
    var mediaPlayer = MediaPlayer()
    /**
     * True only while the player is idle; it is false from just before setDataSource until
     * completion or failure, which covers the gap before isPlaying turns true.
     */
    var isReseted = true
    /**
     * Only the completion listener moves 0 to -1, so the switch-off message itself still plays
     * before the voice is silenced.
     */
    var isVoiceEnabled = 1
    // -1 - голос выключен, сообщение о выключении проиграно
    // 0 - выключение голоса
    // 1 - голос включен

    init {
        tts = TextToSpeech(BlindApp.context, TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Uses the device's default locale; an unsupported language is only logged, and
                // tts is still used afterwards.
                val result = tts.setLanguage(Locale.getDefault())
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                    println("TTS:The Language not supported!")
                }
            }
        })

        // Every path reposts this runnable after 500 ms, so the loop never stops once the object
        // is initialised.
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Critical items are the listed filenames plus any item labelled "completed",
                // which covers the measurement readout built by createSpeechMeasure.
                val critical = speechQueue2.filter {
                    it.filename == "place_thermo.mp3" || it.filename == "place.mp3"
                            || it.filename == "wait_for_ending.mp3" || it.filename == "battery_low.mp3"
                            || it.filename == "press_again.mp3" || it.label == "completed"
                            || it.filename == "connection_established.mp3" || it.filename == "error.mp3"
                }
                // Если голос выключен и важных сообщений нет, очередь очищается
                if (!isVoiceEnabled_2() && critical.isEmpty()) {
                    // Voice off and nothing critical: the whole queue is dropped, and the loop
                    // simply polls again.
                    speechQueue2.clear()
                    handler.postDelayed(this, 500)
                    return
                }
                // Starts the head only when nothing is sounding: the player idle and not playing,
                // and TTS silent. If one critical item exists, every queued item plays, the
                // non-critical ones included.
                if (speechQueue2.isNotEmpty() && !mediaPlayer.isPlaying && !tts.isSpeaking && isReseted ) {
                    val audioPath = speechQueue2[0]
                    println(
                        "NOW PLAYING FILENAME=${audioPath.filename} TEXt = ${audioPath.text}"
                    )
                    // Asset items are removed by playAssetSound's listener or catch;
                    // tts.isSpeaking on the next ticks holds back the item after a TTS one.
                    if (audioPath.isAssetFile()) {
                        println("ASSET SPEECH")
                        playAssetSound(BlindApp.context, audioPath.filename)
                    } else {
                        println("TTS SPEECH")
                        speechQueue2.removeAt(0)
                        speak(audioPath.text)
                    }
                }
                handler.postDelayed(this, 500)
            }
        }, 500)
    }


    /**
     * Toggles between 1 and 0; from -1 it also returns to 1. The message is queued directly,
     * bypassing the checks in addToQueue2. Example: from 1 to 0, voice_disabled.mp3 is queued,
     * still plays because isVoiceEnabled_2 is true at 0, and then its completion sets -1.
     */
    fun changeEnablingVoice() {
        isVoiceEnabled = if(isVoiceEnabled==1) 0 else 1
        println("VOICE VARIABLE ==== $isVoiceEnabled")
        if (isVoiceEnabled==1) speechQueue2.add(Speech().apply{
            filename = "voice_enabled.mp3"
        })
        else speechQueue2.add(Speech().apply{
            filename = "voice_disabled.mp3"
        })
    }

    /**
     * A missing AccessibilityManager counts as touch exploration being off.
     */
    fun isTouchEnabled(): Boolean {
        val accessibilityManager: AccessibilityManager? =
            ContextCompat.getSystemService(BlindApp.context, AccessibilityManager::class.java)
        return accessibilityManager?.isTouchExplorationEnabled == true
    }
    /**
     * True while the voice is on (or its switch-off message still plays) and touch exploration is
     * off, so the app's own speech is used only when the system screen reader is not running.
     */
    fun isVoiceEnabled_2(): Boolean {
        return isVoiceEnabled != -1 && !isTouchEnabled()
    }

    /**
     * The five names listed here are queued even with the voice off; everything else is queued
     * only when isVoiceEnabled_2 is true.
     */
    fun addToQueue2(filename: String, text:String) {
        val critical = filename in listOf("place_thermo.mp3","place.mp3","wait_for_ending.mp3","battery_low.mp3","press_again.mp3")

        if (isVoiceEnabled_2() || critical) speechQueue2.add(Speech().apply {
            this.filename = filename
            this.text = text
        })
    }

    val packageName = "com.garvimex.blind_thermometer"


    /**
     * Plays one asset through the shared player; the poll calls it only when isReseted is true and
     * the item is the queue head.
     */
    fun playAssetSound(context: Context, soundFileName: String) {
        try {

            // Cleared before the data source is set; the completion listener, or the catch below
            // when the sound can't be played, sets it again and drops the queue head.
            isReseted=false
            println("PLAY ASSET SOUND")

            // If the asset can't be opened, this throws and the catch drops the head, so the queue
            // does not stall on that item.
            val descriptor = context.assets.openFd(soundFileName)

            println("descriptor = ${descriptor.fileDescriptor} length = ${descriptor.length}")

            mediaPlayer.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.length
            )
            descriptor.close()

            // Добавляем слушатель завершения
            mediaPlayer.setOnCompletionListener {
                // Returns the player to idle so the next setDataSource call is accepted.
                mediaPlayer.reset()
                isReseted=true
                // Any sound that finishes while the state is 0 completes the switch-off, not only
                // voice_disabled.mp3.
                if(isVoiceEnabled==0) {
                    isVoiceEnabled = -1
                }
                // Drops the head, which is the item that just played unless the queue was cleared
                // meanwhile.
                if (speechQueue2.isNotEmpty()) speechQueue2.removeAt(0)
            }

            // Synchronous prepare: it blocks the calling thread until the player is ready.
            mediaPlayer.prepare()
            mediaPlayer.setVolume(1.0f, 1.0f)
            mediaPlayer.isLooping = false
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
            // Resets from whatever state the failure left the player in, reopens the gate and
            // discards the item, so the next tick moves on.
            mediaPlayer.reset()
            isReseted = true
            if (speechQueue2.isNotEmpty()) speechQueue2.removeAt(0)
        }
    }


    /**
     * QUEUE_ADD appends to the engine's own queue and returns its status code, which callers
     * ignore.
     */
    fun speak(text: String) = tts.speak(text, TextToSpeech.QUEUE_ADD, null, null)


    /**
     * Splits the reading's Float text at the dot. Example: 36.6 gives "36.mp3" then "and_6.mp3".
     * Example: 38.0 gives "38.mp3" then "gradusov.mp3". Every item is labelled "completed", so the
     * readout survives the poll's voice-off clearing.
     */
    fun createSpeechMeasure(value: Float): List<Speech> {
        val temps = value.toString().split(".")
        val list = mutableListOf<Speech>()
        list.add(
            Speech().apply {
                filename = "${temps[0]}.mp3"
                label = "completed"
            }
        )
        // A non-zero fractional digit gets its own file and no suffix file.
        if (temps.size > 1 && temps[1] != "0") {
            list.add(
                Speech().apply {
                    filename = "and_${temps[1]}.mp3"
                    label = "completed"
                }
            )
        }
        if (temps.size > 1 && temps[1] == "0") {
            list.add(
                Speech().apply {
                    // The suffix file is chosen from the integer part: 41 gives gradus.mp3, 42 and
                    // 32 to 34 give gradusa.mp3, and everything else gives gradusov.mp3.
                    filename = when (temps[0].toInt()) {
                        in 32..34 -> "gradusa.mp3"
                        in 35..40 -> "gradusov.mp3"
                        41 -> "gradus.mp3"
                        42 -> "gradusa.mp3"
                        else -> "gradusov.mp3"
                    }
                    label = "completed"
                }
            )
        }
        return list
    }

    fun createSpeech2(type: Current.STATE) {
        // CONNECTING, COMPLETED, ERROR and MEASURING prompts are built even with the voice off;
        // the other states are built only when isVoiceEnabled_2 is true.
        if (isVoiceEnabled_2() || type == CONNECTING
            || type == COMPLETED
            || type == ERROR || type == MEASURING
        ) {

            // Here it only signals whether any history exists; the spoken value comes from
            // createSpeechMeasure.
            val lastMeasure = if (historyList.isEmpty()) "" else historyList.last().temp.toString()
                .replace(".", " и ") + " градусов..."

                val list = mutableListOf<Speech>()
                when (type) {
                    CONNECTING -> {
                        list.add(
                            Speech().apply {
                                filename = "place.mp3"
                            }
                        )
                    }
                    // With history present this gives last_measure.mp3, the readout and
                    // click_up_down.mp3; with no history, only click_up_down.mp3.
                    LAST_MEASURE -> {
                        if (lastMeasure.isNotEmpty()) {
                            list.add(
                                Speech().apply {
                                    this.filename = "last_measure.mp3"
                                }
                            )
                            list.addAll(createSpeechMeasure(historyList.last().temp))
                        }
                        list.add(
                            Speech().apply {
                                filename = "click_up_down.mp3"
                            }
                        )
                    }
                    MEASURING -> {
                        list.add(
                            Speech().apply {
                                filename = if (!device.session.isMeasureSlowing)
                                    "connection_established.mp3"
                                else "wait_for_ending.mp3"
                            }
                        )
                    }
                    // All items except click_down.mp3 carry the "completed" label, so the
                    // instruction is dropped when the voice is off and the readout is kept.
                    COMPLETED ->

                        list.apply {
                            add(
                                Speech().apply {
                                    filename = "measure_completed.mp3"
                                    label = "completed"
                                }
                            )
                            addAll(
                                createSpeechMeasure(device.session.maxTemp.value)
                            )
                            add(Speech().apply {
                                filename = "click_down.mp3"
                                label = ""
                            })
                        }
                    ERROR -> list.apply {
                        add(Speech().apply {
                            filename = "error.mp3"
                        })
                        add(Speech().apply {
                            filename = "click.mp3"
                        })
                    }
                    GPS_BLUETOOTH -> list.apply{
                        add(Speech().apply{
                            filename = "bt_gps_not_enabled.mp3"
                        })
                        add(Speech().apply{
                            filename = "turn_and_click.mp3"
                        })
                    }
                    HISTORY -> list.apply{
                        add(Speech().apply{
                            filename = "history.mp3"
                        })
                        // history_up.mp3 is added only while the session's endTime is still 0.
                        if (device.session.endTime == 0L) {
                            add(Speech().apply {
                                filename = "history_up.mp3"
                            })
                        }
                        add(Speech().apply {
                            filename = "history_center.mp3"
                        })
                        add(Speech().apply {
                            filename = "history_down.mp3"
                        })
                    }
                    else -> {
                    }
                }
                // An item is skipped if its filename, or its non-empty text, is already queued.
                // Because each accepted item is queued before the next is checked, duplicates
                // within the list are dropped too; for example, a second 36.mp3 would not be
                // queued.
                list.forEach {
                    val existingSpeech = speechQueue2.firstOrNull { queueItem ->
                        queueItem.filename == it.filename || (it.text.isNotEmpty() && queueItem.text == it.text)
                    }

                    if (existingSpeech == null) {
                        println( "ADDED SPEECH=${it.filename} TEXt = ${it.text}")
                        speechQueue2.add(it)
                    }
                }

            }
    }


    /**
     * Returns the text for the state and queues it unless the same string is already waiting. Each
     * call that queues text posts its own 1500 ms runnable: the first one to run speaks every
     * waiting text and clears the list, so later runnables find it empty.
     */
    fun createSpeech(type: Current.STATE): String {
        var speechText = ""
        // The dot is replaced by "и" with no surrounding spaces, unlike the spaced form in
        // createSpeech2.
        val lastMeasure = if (historyList.isEmpty()) "" else "" +
                "Последнее измерение.. - температура " + historyList.last().temp.toString()
            .replace(".", "и") + " градусов..."
        when (type) {
            CONNECTING -> {
                speechText ="Установите термометр. Идет поиск."

            }
            MEASURING -> {
                speechText =
                    if (!device.session.isMeasureSlowing)
                        "Соединение установлено. Идет измерение температуры"
                    else
                        "Для правильного имзерения температуры необходимо время. Дождитесь окончания измерения"

            }
            LAST_MEASURE -> {
                speechText =
                    lastMeasure +
                    "Кликните на экран один раз для начала измерения, два раза - для ознакомлпения с историей измерений"
            }
            COMPLETED -> {

                speechText = "Измерение завершено. Ваша температура ${
                    device.session.maxTemp.value.toString().replace(".", "и")
                } градусов..." +
                        "Кликните на экран один раз для начала измерения, два раза - для ознакомлпения с историей измерений..." +
                        "Нажмите 2 раза назад для выключения приложения"
            }
            ERROR -> {
                speechText =
                    "Ошибка измерения..." +
                            "Кликните на экран один раз для начала измерения. Два раза - " +
                            "для ознакомпления с историей. Нажмите два раза назад для выключения приложения"
            }
            HISTORY -> {
                speechText = "История измерений. Кликните на свободное место для чтения истории. " +
                        "Два раза для выхода из истории измерений."
            }
            else -> {
                // Other states still queue and speak the empty string, but only once while it is
                // waiting.
                speechText = ""
            }

        }

        if (speechQueue.firstOrNull {


                it == speechText
            } == null)
        {
            speechQueue.add(speechText)
            handler.postDelayed({
                speechQueue.forEach {
                    println("РЕЧЬ: $it")
                    speak(it)
                }
                speechQueue.clear()

            }, 1500)
        }
        return speechText
    }


}
