/*
 * Holds one thermometer seen in a BLE scan together with its connection profile and measurement
 * session. After result is assigned, parseResult reads battery and temperature from fixed offsets
 * of the raw advertising bytes and takes RSSI, address and name from the scan. For the two medical
 * models accepted by isMedicalDevice it then takes the temperature from service-data text instead,
 * and finally rounds to one decimal. getSessionTemp hands out the session's Compose state so the
 * UI can observe live readings.
 */
package com.garvimex.blind_thermometer.model

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState

import com.garvimex.blind_thermometer.consts.GarvimexProfile
import com.garvimex.blind_thermometer.utils.BleUtil

import java.nio.ByteBuffer

import kotlin.math.roundToInt

class BleDevice {
    lateinit var result: ScanResult
    var rssi: Int = 0
    var battery = 0
    var temp: Float = 36.6f
    var deviceName = ""
    var time: Long = 0
    var macAddress = ""
    var sn = ""

    val connectProfile: ConnectProfile = ConnectProfile()
    val session: Session = Session()

    fun getSessionTemp(): MutableState<Float> {
        return session.temp
    }

    @SuppressLint("MissingPermission")
    fun isMedicalDevice(): Boolean {
        if (deviceName.equals("WT50")) return true
        if (deviceName.equals("WT51")) return true
        return false
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.Q)
    fun parseResult() {
        // result is lateinit and must be set first; a null scan record throws
        // IllegalStateException here.
        val data: ByteArray = checkNotNull(result.scanRecord).bytes
        val bb = ByteBuffer.wrap(data)
        // пропускаем заголовок рекламного пакета
        for (i in 0..10) {
            bb.get()
        }
        @Suppress("UNUSED_VARIABLE") val struct_type = bb.get().toInt()
        // Bytes 0–10 are skipped and byte 11 is ignored, so battery is byte 12, read as a signed
        // byte. Temperature is a big-endian short in tenths at bytes 13–14, e.g. 366 gives 36.6. A
        // record shorter than 15 bytes throws BufferUnderflowException.
        battery = bb.get().toInt()
        temp = bb.getShort() / 10f
        rssi = result.rssi
        macAddress = result.device.address

        // The name is replaced only when the scan carries one; the medical check below depends on
        // it.
        if (result.scanRecord != null && checkNotNull(result.scanRecord).deviceName != null)
            deviceName = checkNotNull(result.scanRecord?.deviceName)

        //медицинский термометр
        if (isMedicalDevice()) {
            battery = 100
            // Missing service data or text that does not parse as a number ends up as 0.
            try {
                temp = BleUtil.byteArrayToString(
                    result.scanRecord?.getServiceData(
                        GarvimexProfile.parcelTemperature
                    )
                ).toFloat()
            } catch (e: Exception) {
                temp = 0f
                e.printStackTrace()
            }
        }

        // A parsed "NaN" text would otherwise survive into the display and the rounding.
        if (temp.isNaN())
            temp = 0f


        // Rounds to tenths, e.g. 36.66 → 366.6 → 367 → 36.7.
        temp = (temp * 10).roundToInt() / 10f
    }
}
