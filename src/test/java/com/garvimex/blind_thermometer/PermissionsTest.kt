/*
 * Follows the start-up permission flow. Without permissions the app opens in PERMISSION with a
 * dialog showing PermissionUtility's text. Confirm requests the four missing permissions with
 * request code 1, and the first result moves it to LAST_MEASURE. A warning toast shows while scan
 * and connect are still missing, and none once they are granted.
 */
package com.garvimex.blind_thermometer

import android.Manifest
import android.content.pm.PackageManager
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.utils.PermissionUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * The set Confirm is expected to request, compared without order.
     */
    private val missing = setOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
    )

    @Test
    fun missingPermissionsOpenTheDialogWhoseButtonRequestsThemThenLastMeasure() {
        val activity = Screen.startMain(granted = false)
        assertEquals(Current.STATE.PERMISSION, Current.state.value)
        assertTrue("Разрешения" in Screen.texts())
        // The dialog shows the same text the utility builds for the current state.
        assertTrue(PermissionUtility.createAlertDialogText() in Screen.texts())

        Screen.click("Confirm")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(missing, request.requestedPermissions.toSet())
        assertEquals(1, request.requestCode)

        // Location granted, scan and connect refused: LAST_MEASURE with the warning.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Fine and coarse location are granted on the shadow application before the result
        // arrives, while the result array reports all four as denied.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_DENIED })
        Screen.idle()
        assertEquals(Current.STATE.LAST_MEASURE, Current.state.value)
        assertTrue("Начать измерение" in Screen.texts())
        assertEquals("Разрешения не были приняты! Примите разрешения для работы приложения", ShadowToast.getTextOfLatestToast())

        // Reset so that the count below sees only toasts from the second result.
        ShadowToast.reset()
        app.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        activity.onRequestPermissionsResult(1, request.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_GRANTED })
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
