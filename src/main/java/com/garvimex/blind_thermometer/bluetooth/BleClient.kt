/*
 * Wraps the platform Bluetooth LE scanner in one app-wide instance that scans for devices
 * advertising the health thermometer service. startDeviceScan builds a callback that forwards each
 * match to onSuccess and each failure to onFailed, stores it, and starts a low-latency scan.
 * stopDeviceScan hands that same stored callback back to the scanner. It must therefore follow a
 * start, and a second start overwrites the stored callback, so only the latest scan can be stopped
 * here.
 */
package com.garvimex.blind_thermometer.bluetooth

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.garvimex.blind_thermometer.BlindApp
import com.garvimex.blind_thermometer.consts.GarvimexProfile.HEALTH_THERMOMETER_SERVICE
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BleClient @Inject constructor(){
    /**
     * Assigned by each startDeviceScan; calling stopDeviceScan before any start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceScanCallback: ScanCallback
    private var scanCallback: ScanCallback? = null
    private var deviceScanCallback2: ScanCallback? = null
    private var deviceScanCallback3: ScanCallback? = null
    /**
     * Read at the first scan, not when the singleton is built: the adapter gives no scanner while
     * Bluetooth is off, so scanning needs it on.
     */
    private val scanner: BluetoothLeScanner by lazy {
        (BlindApp.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner }
    private val filterList: List<ScanFilter> = ArrayList()
    /**
     * Passes only advertisements that list the health thermometer service UUID.
     */
    private val scanFilterGarvimex: ScanFilter = ScanFilter.Builder()
        .setServiceUuid(ParcelUuid.fromString(HEALTH_THERMOMETER_SERVICE)).build()
    /**
     * Low-latency mode reports results fastest. ALL_MATCHES delivers a callback for every matching
     * advertisement, not just the first one per device.
     */
    private val scanDefault: ScanSettings =
        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build()
    private val scanBalanced: ScanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build()

    /**
     * Adapts the two lambdas to the platform's abstract callback class; errorCode is one of
     * ScanCallback's SCAN_FAILED constants.
     */
    private fun scanCallback(onSuccess: (ScanResult) -> Unit, onFailed: (Int) -> Unit) =
        object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                onSuccess(result)
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                onFailed(errorCode)
            }
        }

    fun startDeviceScan(onSuccess: (ScanResult) -> Unit, onFailed: (Int) -> Unit) {
        deviceScanCallback = scanCallback(onSuccess, onFailed)
        scanner.startScan(listOf(scanFilterGarvimex),scanDefault,deviceScanCallback)
    }

    fun stopDeviceScan() {
        // Passes the exact object given to startScan, because the scanner identifies a running
        // scan by its callback instance.
        scanner.stopScan(deviceScanCallback)
    }


}
