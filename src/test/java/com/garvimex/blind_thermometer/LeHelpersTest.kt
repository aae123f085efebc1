/*
 * Tests advertisement parsing in BleDevice and the scan BleClient starts. parsed builds a real
 * ScanResult from raw advertisement bytes for a fixed address and runs parseResult on it, so each
 * assertion follows from the bytes passed in. The scan test relies on stub thermometers from Host
 * and Thermometer advertising to the shadow scanner.
 */
package com.garvimex.blind_thermometer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import com.garvimex.blind_thermometer.bluetooth.BleClient
import com.garvimex.blind_thermometer.consts.GarvimexProfile
import com.garvimex.blind_thermometer.model.BleDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host
import stubs.Thermometer

@RunWith(RobolectricTestRunner::class)
class LeHelpersTest {
    private fun parsed(bytes: ByteArray) = BleDevice().apply {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:5E:01:09")
        // -71 is the RSSI expected back from parsing; the other constructor values are not checked
        // here.
        result = ScanResult(device, 0x11, 1, 0, 0xFF, 127, -71, 0, ScanRecord.parseFromBytes(bytes), 0)
        parseResult()
    }

    @Test
    fun parseResultReadsBatteryAndTemperatureOrAMedicalThermometersServiceData() {
        // Flags, the name WS53T, then manufacturer data: battery 87, 366 tenths big-endian.
        val sensor = parsed(byteArrayOf(2, 1, 6, 6, 9) + "WS53T".toByteArray() + byteArrayOf(4, -1, 87, 0x01, 0x6E))
        assertEquals("WS53T", sensor.deviceName)
        assertEquals(87, sensor.battery)
        assertEquals(36.6f, sensor.temp)
        assertEquals(-71, sensor.rssi)
        assertEquals("A4:C1:38:5E:01:09", sensor.macAddress)

        // A WT50 sends its temperature as text in the Health Thermometer service data.
        val wt50 = parsed(byteArrayOf(2, 1, 6, 5, 9) + "WT50".toByteArray() + byteArrayOf(8, 0x16, 0x09, 0x18) + "37.84".toByteArray())
        assertEquals(100, wt50.battery)
        assertEquals(37.8f, wt50.temp)
    }

    @Test
    fun startDeviceScanPassesOnTheResultsOfAHealthThermometerScan() {
        Host.prepare()
        val found = mutableListOf<String>()
        BleClient().startDeviceScan({ found += it.device.address }, {})
        val scan = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.single()
        assertEquals(ParcelUuid.fromString(GarvimexProfile.HEALTH_THERMOMETER_SERVICE), scan.scanFilters().single().serviceUuid)
        val thermometer = Thermometer(serial = "WT5000003", battery = 60)
        thermometer.advertise()
        thermometer.advertise()
        // Two advertisements from one thermometer give two callbacks, so repeated results are all
        // passed on.
        assertEquals(listOf(thermometer.address, thermometer.address), found)
    }
}
