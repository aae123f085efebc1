/*
 * Checks the text PermissionUtility builds for the permissions dialog as the shadowed state
 * changes step by step. Each missing permission, service or battery setting gets its own line, and
 * the services part ends with a restart hint. The scan and connect lines and the settings question
 * come after it. With nothing missing the text is empty.
 */
package com.garvimex.blind_thermometer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.PowerManager
import com.garvimex.blind_thermometer.utils.PermissionUtility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class PermissionUtilityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter())

    @Test
    fun theDialogTextNamesWhatIsMissingAndOffersTheSettings() {
        Host.prepare()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        bluetooth.setEnabled(false)
        // Everything fails here: no location permission, battery optimisation still on, GPS
        // provider off, Bluetooth off, and scan and connect not granted.
        assertEquals(
            "-разрешение местоположения не принято\n-оптимизация работы батареи не снята\n" +
                "-GPS сервис выключен\n-Bluetooth сервис выключен\n" +
                "\nВключите сервис(ы) и перезапустите приложение" +
                "-разрешение на поиск устройств не принято\n-разрешение на подключение не принято\n" +
                "\nПерейти на страницу настроек?",
            PermissionUtility.createAlertDialogText()
        )

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Coarse location alone clears the location line. With the battery setting and GPS also
        // fixed, only Bluetooth and the scan and connect lines remain.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(
            "-Bluetooth сервис выключен\n\nВключите сервис(ы) и перезапустите приложение" +
                "-разрешение на поиск устройств не принято\n-разрешение на подключение не принято\n" +
                "\nПерейти на страницу настроек?",
            PermissionUtility.createAlertDialogText()
        )

        bluetooth.setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // With Bluetooth on and scan and connect granted nothing is missing, so the text is empty.
        assertEquals("", PermissionUtility.createAlertDialogText())
    }
}
