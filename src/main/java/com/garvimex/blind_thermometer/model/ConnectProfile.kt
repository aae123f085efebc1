/*
 * Keeps the per-device GATT connection, the device information strings and the running temperature
 * figures. NaN marks a minimum, maximum or measurement that has no value yet. After
 * resetMinMaxValueTemperature, the first setMinMaxValue call copies intermediateValue into both
 * extremes, and later calls only widen the range.
 */
package com.garvimex.blind_thermometer.model

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback

import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState

class ConnectProfile() {
    var connState: GattConnectionState = GattConnectionState.STATE_DISCONNECTED
    var gatt: BluetoothGatt? = null
    var goToConnect: Boolean = false
    var battery_level = 0
    var flagRead: Boolean = false
    var gattCallback: BluetoothGattCallback? = null
    var manufacturerName: String = ""
    var modelNumber: String = ""
    var serialNumber: String = ""
    var softwareRevision: String = ""
    var firmwareRevision: String = ""
    var hardwareRevision: String = ""

    var minValue: Float = 0.0f
    var maxValue: Float = 0.0f

    private var measurementMode: Int = 0

    var temperatureMeasurment: Float = 0.0f
    var intermediateValue: Float = 0.0f
    var themperatureMeasurement: Float = 0.0f
    var countThemperatureMeasurement: Float = 0.0f

    var intermediateHumidityValue: Float = 0.0f

    var predictedTemperature: Float = 0.0f
    var countPredictedTemperature: Float = 0.0f

    /**
     * Call before a new series so old extremes and counters do not leak into it.
     */
    fun resetMinMaxValueTemperature() {
        minValue = Float.NaN
        maxValue = Float.NaN
        predictedTemperature = Float.NaN
        countPredictedTemperature = 0.0f
        countThemperatureMeasurement = 0.0f
        themperatureMeasurement = Float.NaN
    }

    /**
     * Example: after a reset, 36.2 sets min and max to 36.2; then 36.8 raises only max. A NaN
     * intermediateValue fails both comparisons, so it is stored only while that extreme is still
     * NaN.
     */
    fun setMinMaxValue() {
        if (maxValue.isNaN() || intermediateValue > maxValue)
            maxValue = intermediateValue

        if (minValue.isNaN() || intermediateValue < minValue)
            minValue = intermediateValue
    }

      fun getState(): GattConnectionState {
        return connState

    }
}
