/*
 * Plays failure paths against Thermometer, which feeds BLE callbacks straight into the app. In the
 * first test, falling readings, then one more after 31 s, lead to ERROR and a shutdown write of 1.
 * The device drops, a tap reconnects, and a drop during measuring ends in the error text again. In
 * the second test, shutdown and resetChar on a connection whose services were never discovered
 * must throw nothing.
 */
package com.garvimex.blind_thermometer

import android.bluetooth.BluetoothAdapter
import com.garvimex.blind_thermometer.consts.GarvimexProfile
import com.garvimex.blind_thermometer.global.Current
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Thermometer

@RunWith(RobolectricTestRunner::class)
class TroubleTest {
    private val error = "Ошибка\nизмерения"

    @Test
    fun fallingReadingsOrALostConnectionEndInErrorAndATapStartsAgain() {
        val viewModel = Screen.startMain().viewModel
        val thermometer = Thermometer(serial = "WT5000001", battery = 90)
        Screen.connect(thermometer)
        // Each reading is 0.2 lower; idling after each one lets the main looper handle that
        // notification.
        listOf(36.4f, 36.2f, 36.0f, 35.8f).forEach { thermometer.send(it); Screen.idle() }
        Screen.waitFor("place_thermo.mp3") { "place_thermo.mp3" in Screen.queued() }
        assertEquals(Current.STATE.MEASURING, Current.state.value)
        // 35.6 is sent only after 31 s have passed with the state still MEASURING.
        Screen.idleFor(31_000)
        thermometer.send(35.6f)
        Screen.waitFor("ERROR") { Current.state.value == Current.STATE.ERROR }
        assertTrue(error in Screen.texts())
        Screen.waitFor("the shutdown") { thermometer.written(GarvimexProfile.RELSIBPROFILE_SHUTDOWN) != null }
        assertArrayEquals(byteArrayOf(1), thermometer.written(GarvimexProfile.RELSIBPROFILE_SHUTDOWN))
        // Told to shut down, the thermometer goes away.
        thermometer.dropConnection()
        // The wait lasts until the app sees the dropped connection and viewModel.connected turns
        // false.
        Screen.waitFor("the disconnection") { !viewModel.connected }

        Screen.click(error)
        // The tap alone switches to CONNECTING, before any advertisement is sent.
        assertEquals(Current.STATE.CONNECTING, Current.state.value)
        thermometer.advertise()
        Screen.waitFor("MEASURING again") { Current.state.value == Current.STATE.MEASURING }
        thermometer.send(36.0f)
        // The connection drops right after a reading, while measuring.
        thermometer.dropConnection()
        Screen.waitFor("ERROR after the lost connection") { error in Screen.texts() }
    }

    @Test
    fun aShutdownBeforeTheServicesAreFoundDoesNotCrash() {
        val viewModel = Screen.startMain().viewModel
        val thermometer = Thermometer(serial = "WT5000002", battery = 90)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // It takes the connection but never reports it.
        shadowOf(adapter.getRemoteDevice(thermometer.address)).setGattConnectionInterceptor { }
        Screen.click("Начать измерение")
        Screen.waitFor("a scan") { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        thermometer.advertise()
        // The interceptor set above replaces Thermometer's accept, so no services are offered even
        // once connected turns true.
        Screen.waitFor("the connection") { viewModel.connected }
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on this thread are collected, so a throw from the calls below shows
        // in the assertion as a list.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        viewModel.shutdown()
        viewModel.resetChar()
        // Idling runs whatever shutdown and resetChar posted to the main looper.
        Screen.idle()
        assertEquals(listOf<Throwable>(), crashes)
    }
}
