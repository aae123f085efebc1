/*
 * Process-wide singleton holding the scanned device list, the single active device and the
 * measurement history. The current screen step lives in Compose state, so screens reading it
 * recompose when it changes; it starts at LAST_MEASURE.
 */
package com.garvimex.blind_thermometer.global

import android.annotation.SuppressLint

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.garvimex.blind_thermometer.model.BleDevice
import com.garvimex.blind_thermometer.model.DataMeasure

@SuppressLint("MutableCollectionMutableState")
object Current {
    var reversed: Boolean = false
    val deviceList: MutableList<BleDevice> = mutableListOf()
    /**
     * A val fixed for the app's life, so callers change its fields rather than replace the object.
     */
    val device: BleDevice = BleDevice()

    //история измерений
    var historyList: MutableList<DataMeasure> = mutableListOf()

    enum class STATE {
        LAST_MEASURE, CONNECTING, HISTORY, MEASURING, COMPLETED, ERROR, PERMISSION, GPS_BLUETOOTH

    }

    var state: MutableState<STATE> = mutableStateOf<STATE>(STATE.LAST_MEASURE)
}
