/*
 * Tracks runtime permissions and device states (GPS, Bluetooth, battery-optimisation exemption) in
 * one shared map keyed by permission name or pseudo-key. After init seeds default values,
 * checkAppPermission is the only method that queries the system for a key and writes the result
 * into permMap. checkPermissions() and the flags at the end of createAlertDialogText read those
 * cached values, so the matching checks must run first. requestPermission asks for one missing
 * permission, checkPermissions(activity) lists ungranted runtime permissions among the map's keys,
 * and createAlertDialogText composes a Russian-language notice for the user.
 */
package com.garvimex.blind_thermometer.utils

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager

import androidx.core.content.ContextCompat

import com.garvimex.blind_thermometer.BlindApp

import java.util.HashMap

object PermissionUtility {
    const val FINE: String = Manifest.permission.ACCESS_FINE_LOCATION
    const val COARSE: String = Manifest.permission.ACCESS_COARSE_LOCATION
    const val WRITE: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * GPS, BLUETOOTH and BATTERY are pseudo-keys for device states rather than manifest
     * permissions, and checkAppPermission answers them with service queries.
     */
    const val BATTERY: String = "battery"
    const val NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS
    const val GPS: String = "gps"
    const val BLUETOOTH: String = "bluetooth"
    const val SCAN: String = Manifest.permission.BLUETOOTH_SCAN
    const val CONNECT: String = Manifest.permission.BLUETOOTH_CONNECT
    const val BACKGROUND: String = Manifest.permission.ACCESS_BACKGROUND_LOCATION

    /**
     * Holds the last known result for each key and stays false until checkAppPermission records a
     * grant.
     */
    val permMap: HashMap<String, Boolean> = HashMap()

    init {
        if (!permMap.isEmpty()) {
            permMap.clear()
        }
        permMap[FINE] = false
        permMap[COARSE] = false
        permMap[BATTERY] = false
        permMap[BLUETOOTH] = false
        permMap[GPS] = false
        // SCAN and CONNECT are seeded only on API 31+, and the methods below read them only under
        // the same version guard or by iterating the map's keys.
        if (Build.VERSION.SDK_INT >= 31) {
            permMap[SCAN] = false
            permMap[CONNECT] = false
        }
    }


    /*
    * 检查一遍权限情况，返回是否需要请求相关权限
    */
    fun checkPermissions(): Boolean {
        // 先检查必须的定位权限，之后再检查电池、扫描、连接、通知等权限
        if (!permMap[FINE]!! && !permMap[COARSE]!!) {
            // If neither location permission is recorded as granted, a request is needed whatever
            // the rest says. For example, FINE=false with COARSE=true moves on to the battery
            // branch.
            return true
        } else if (permMap[BATTERY]!!) {
            // Once the battery exemption is granted, the answer depends only on SCAN/CONNECT (API
            // 31+) and NOTIFICATIONS (API 33+), so on API 30 this path returns false.
            if (Build.VERSION.SDK_INT >= 31) {
                if (!permMap[SCAN]!!) {
                    return true
                } else if (!permMap[CONNECT]!!) {
                    return true
                }
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // init does not seed NOTIFICATIONS, so checkAppPermission(NOTIFICATIONS) has to
                // run before this call on API 33+.
                if (!permMap[NOTIFICATIONS]!!) {
                    return true
                }
            }
            return false
        }
        // Active battery optimisation counts as needing a request, even when location is granted.
        return true
    }

    /*
    * 请求相关权限（已授予时不请求）
    */
    fun requestPermission(activity: Activity, permission: String, code: Int) {
        val requestPermissions = java.util.ArrayList<String>()
        // checkAppPermission also refreshes permMap for this key, so the cache is updated even
        // when nothing is requested.
        if (!checkAppPermission(permission)) {
            requestPermissions.add(permission)
        }
        if (requestPermissions.isNotEmpty()) {
            // The outcome arrives through the activity's onRequestPermissionsResult with the same
            // code, and permMap is not updated here.
            activity.requestPermissions(requestPermissions.toTypedArray(), code)
        }
    }

    // 返回未授予的系统权限（不含GPS、蓝牙、电池等服务状态）
    fun checkPermissions(activity: Activity): MutableList<String> {
        val permList = ArrayList<String>()
        // Only keys already in permMap are checked: the seeded ones plus any that
        // checkAppPermission has recorded, such as WRITE or NOTIFICATIONS. For example, on API 31
        // with nothing granted this returns FINE, COARSE, SCAN and CONNECT in HashMap iteration
        // order, which is unspecified.
        for (entry in permMap.entries) {
            if (entry.key != GPS && entry.key != BLUETOOTH && entry.key != BATTERY) {
                if (activity.checkSelfPermission(entry.key) != PackageManager.PERMISSION_GRANTED) {
                    permList.add(entry.key)
                }
            }
        }
        return permList
    }

    // 检查单项权限或服务状态，并把结果记入permMap
    fun checkAppPermission(permission: String): Boolean {
        // Any string not matched below yields false and is still stored under that key.
        val granted: Boolean = when (permission) {
            FINE -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                BlindApp.context,
                FINE
            )

            BACKGROUND -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                BlindApp.context,
                BACKGROUND
            )

            COARSE -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                BlindApp.context,
                COARSE
            )

            WRITE -> {
                // From API 33 on, the write permission is reported as granted without asking the
                // system.
                if (Build.VERSION.SDK_INT >= 33) true else PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    BlindApp.context,
                    WRITE
                )
            }

            GPS -> checkGPSIsEnabled()
            // Granted here means the app is exempt from battery optimisations.
            BATTERY -> ContextCompat.getSystemService(
                BlindApp.context,
                PowerManager::class.java
            )!!
                .isIgnoringBatteryOptimizations(BlindApp.context.packageName)

            BLUETOOTH -> checkBluetoothIsEnabled()
            NOTIFICATIONS -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                BlindApp.context,
                NOTIFICATIONS
            )

            SCAN -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                BlindApp.context,
                SCAN
            )

            CONNECT -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                BlindApp.context,
                CONNECT
            )

            else -> false
        }
        // Each call overwrites the cached value for this key, including pseudo-keys and unmatched
        // strings.
        permMap[permission] = granted
        return granted
    }

    /*
     * 用于构建权限请求对话框的提示信息
     */
    fun createAlertDialogText(): String {
        val output = StringBuilder()
        // Each condition calls checkAppPermission, refreshing permMap as the text is built, and
        // the flags at the end depend on that. If FINE is granted, COARSE is not rechecked.
        if (!checkAppPermission(FINE) && !checkAppPermission(COARSE)) {
            output.append("-разрешение местоположения не принято\n")
        }
        // checkAppPermission runs before the version test, so WRITE is always in permMap by the
        // time showSettings reads it.
        if (!checkAppPermission(WRITE) && Build.VERSION.SDK_INT < 33) {
            output.append("-разрешение на запись файлов не принято\n")
        }
        if (!checkAppPermission(BATTERY)) {
            output.append("-оптимизация работы батареи не снята\n")
        }
        if (!checkAppPermission(GPS)) {
            output.append("-GPS сервис выключен\n")
        }
        if (!checkAppPermission(BLUETOOTH)) {
            output.append("-Bluetooth сервис выключен\n")
        }
        // The restart hint is added when GPS is off, or when GPS is on but Bluetooth is off. For
        // example, GPS on with Bluetooth off adds it, while both on adds nothing.
        if (permMap[GPS]!!) {
            if (!permMap[BLUETOOTH]!!) {
                output.append("\nВключите сервис(ы) и перезапустите приложение")
            }
        } else {
            output.append("\nВключите сервис(ы) и перезапустите приложение")
        }

        if (Build.VERSION.SDK_INT >= 31) {
            if (!checkAppPermission(SCAN)) {
                output.append("-разрешение на поиск устройств не принято\n")
            }
            if (!checkAppPermission(CONNECT)) {
                output.append("-разрешение на подключение не принято\n")
            }
        }
        // For example, on API 34 with only battery optimisation active, the text is the battery
        // line followed by the settings question.
        val showSettings =
            !permMap[WRITE]!! || (!permMap[FINE]!! && !permMap[COARSE]!!) || !permMap[BATTERY]!!
        val showPermissions =
            Build.VERSION.SDK_INT >= 31 && (!permMap[SCAN]!! || !permMap[CONNECT]!!)
        if (showSettings || showPermissions) {
            output.append("\nПерейти на страницу настроек?")
        }
        return output.toString()
    }

    /**
     * 功能说明： 检查手机上的GPS的开关状态
     */
    fun checkGPSIsEnabled(): Boolean {
        if (!BlindApp.context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        ) {
            // 没有GPS硬件的设备视为已开启
            return true
        }
        val manager =
            (BlindApp.context.getSystemService(Context.LOCATION_SERVICE)) as LocationManager
        // Only the GPS provider is checked, so network-based location being on does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    fun checkBluetoothIsEnabled(): Boolean {
        val manager = BlindApp.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // True only when the Bluetooth radio is switched on; this says nothing about whether the
        // app may use it.
        return manager.adapter.isEnabled
    }
}
