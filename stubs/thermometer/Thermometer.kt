// Stand-in for the WT50/WT51 medical thermometer, a device that can't be had here. It is played
// through Robolectric's Bluetooth shadows: it advertises its name and serial number (service data
// 0xAAA2), takes the connection, offers the services and characteristics the app looks up (Health
// Thermometer with its intermediate temperature, Battery with its level, the vendor service with
// shutdown and reset), keeps what is written to it, sends the readings its caller gives it and can
// drop the connection. Not app code.
package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.garvimex.blind_thermometer.consts.GarvimexProfile
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.math.roundToInt

class Thermometer(
    val serial: String,
    battery: Int,
    val name: String = "WT50",
    val address: String = "A4:C1:38:5E:01:02",
) {
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device = adapter.getRemoteDevice(address)
    private val temperature = characteristic(GarvimexProfile.INTERMEDIATE_TEMPERATURE, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        .apply { addDescriptor(BluetoothGattDescriptor(uuid("00002902-0000-1000-8000-00805f9b34fb"), PERMISSION_WRITE)) }
    private val level = characteristic(GarvimexProfile.BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ)
        .apply { value = byteArrayOf(battery.toByte()) }
    private val vendor = listOf(GarvimexProfile.RELSIBPROFILE_SHUTDOWN, GarvimexProfile.RELSIBPROFILE_RESET_MEAS_FLAG)
        .map { characteristic(it, BluetoothGattCharacteristic.PROPERTY_WRITE) }

    /** The app's connection, once it connected. */
    private var gatt: BluetoothGatt? = null

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor(::accept)
    }

    /** Sends one advertisement to every scan the app runs. */
    fun advertise() {
        val name = name.toByteArray()
        val serial = serial.toByteArray()
        val bytes = byteArrayOf(2, 0x01, 0x06, (name.size + 1).toByte(), 0x09) + name +
            byteArrayOf((serial.size + 3).toByte(), 0x16, 0xA2.toByte(), 0xAA.toByte()) + serial
        val result = ScanResult(device, 0x11, 1, 0, 0xFF, 127, -60, 0, ScanRecord.parseFromBytes(bytes), 0)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }

    /** One intermediate temperature: flags (°C), then the value as an IEEE-11073 FLOAT in tenths. */
    fun send(celsius: Float) {
        val mantissa = (celsius * 10).roundToInt()
        val bytes = byteArrayOf(0, mantissa.toByte(), (mantissa shr 8).toByte(), (mantissa shr 16).toByte(), -1)
        val gatt = checkNotNull(gatt) { "not connected" }
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, temperature, bytes)
    }

    fun dropConnection() {
        val gatt = checkNotNull(gatt) { "not connected" }
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED)
    }

    /** What the app last wrote to the characteristic [uuid], or null. */
    fun written(uuid: String): ByteArray? = vendor.first { it.uuid == uuid(uuid) }.value

    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service(GarvimexProfile.HEALTH_THERMOMETER_SERVICE, temperature))
        shadow.addDiscoverableService(service(GarvimexProfile.BATTERY_SERVICE, level))
        shadow.addDiscoverableService(service(GarvimexProfile.RELSIBPROFILE_SERV, *vendor.toTypedArray()))
        shadow.allowCharacteristicNotification(temperature)
        // The app's BLE library starts listening to the connection's callbacks on a thread of its
        // own, and misses a report sent before: the connection is reported until the app goes on
        // to discover the services.
        thread(isDaemon = true) {
            repeat(200) {
                if (gatt.services.isNotEmpty()) return@thread
                Handler(Looper.getMainLooper()).post { if (gatt.services.isEmpty()) shadow.notifyConnection(address) }
                Thread.sleep(50)
            }
        }
    }

    private fun uuid(text: String) = UUID.fromString(text)

    private fun characteristic(uuid: String, property: Int) =
        BluetoothGattCharacteristic(uuid(uuid), property, PERMISSION_READ or PERMISSION_WRITE)

    private fun service(uuid: String, vararg characteristics: BluetoothGattCharacteristic) =
        BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            .apply { characteristics.forEach { addCharacteristic(it) } }
}
