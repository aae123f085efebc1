/*
 * Checks how the main screen behaves when Bluetooth or GPS is off as a measurement starts. The app
 * stays in GPS_BLUETOOTH with a warning and two spoken prompts. A single tap on the warning checks
 * again and moves on only once both are on. A double tap leaves for the history screen. Each state
 * change follows a shadow setting made just before it on the Robolectric adapter or location
 * manager.
 */
package com.garvimex.blind_thermometer

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.garvimex.blind_thermometer.global.Current
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpsBluetoothTest {
    private val warning = "-Блютус или геолокация не включены"

    @Test
    fun startingWithBluetoothOrGpsOffWarnsATapChecksAgainADoubleTapOpensHistory() {
        val app = RuntimeEnvironment.getApplication()
        // The GPS feature is declared and its provider enabled, so in the first part only
        // Bluetooth is off, switched off by startMain.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Screen.startMain(bluetooth = false)
        Screen.click("Начать измерение")
        assertEquals(Current.STATE.GPS_BLUETOOTH, Current.state.value)
        assertTrue(warning in Screen.texts())
        assertTrue(Screen.queued().containsAll(listOf("bt_gps_not_enabled.mp3", "turn_and_click.mp3")))
        Screen.click(warning)
        // A single tap while Bluetooth is still off leaves the state unchanged.
        assertEquals(Current.STATE.GPS_BLUETOOTH, Current.state.value)

        Screen.doubleTap(activity, warning)
        assertEquals(Current.STATE.HISTORY, Current.state.value)
        assertTrue("История\nизмерений" in Screen.texts())

        // Bluetooth on, GPS off: still the warning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        Screen.click("Начать измерение")
        assertEquals(Current.STATE.GPS_BLUETOOTH, Current.state.value)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Both services are on now, so the tap on the warning moves on to CONNECTING.
        Screen.click(warning)
        assertEquals(Current.STATE.CONNECTING, Current.state.value)
        assertTrue("Соединение\n с термометром" in Screen.texts())
    }
}
