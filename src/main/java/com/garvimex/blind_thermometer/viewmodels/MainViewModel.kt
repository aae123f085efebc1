/*
 * Scans for matching thermometers over Bluetooth LE, connects to the first one found, and turns
 * its temperature notifications into a finished measurement that is stored and then reloaded as
 * history. startScan2 passes the first device's address to connectGatt once the shared Current
 * state is CONNECTING. connectGatt then discovers the services, caches the characteristics in
 * lateinit fields, reads the battery, subscribes to temperature notifications and sets the state
 * to MEASURING. The connected flag and the cached characteristics are shared by the scan flow, the
 * connection flow and the command methods, which check them before writing.
 */
package com.garvimex.blind_thermometer.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garvimex.blind_thermometer.BlindApp
import com.garvimex.blind_thermometer.bluetooth.BleClient
import com.garvimex.blind_thermometer.bluetooth.GattManager
import com.garvimex.blind_thermometer.consts.GarvimexProfile
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.model.DataMeasure
import com.garvimex.blind_thermometer.model.Speech
import com.garvimex.blind_thermometer.repository.MeasureRepository
import com.garvimex.blind_thermometer.utils.BleUtil
import com.garvimex.blind_thermometer.utils.SpeechUtil

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

import no.nordicsemi.android.kotlin.ble.client.main.callback.ClientBleGatt
import no.nordicsemi.android.kotlin.ble.client.main.service.ClientBleGattCharacteristic
import no.nordicsemi.android.kotlin.ble.core.ServerDevice
import no.nordicsemi.android.kotlin.ble.core.data.BleGattConnectOptions
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray
import no.nordicsemi.android.kotlin.ble.core.data.util.FloatFormat
import no.nordicsemi.android.kotlin.ble.core.data.util.IntFormat
import no.nordicsemi.android.kotlin.ble.scanner.BleScanner

@HiltViewModel
class MainViewModel @Inject constructor(private val bleClient: BleClient, private val gattManager: GattManager, private val measureRepository: MeasureRepository)
    :
    ViewModel() {

    /**
     * Exposed for observers; nothing in this class posts to it.
     */
    val _devices = MutableLiveData<List<ServerDevice>>()

    val temp = MutableLiveData<Float>()
    private lateinit var connection: ClientBleGatt

    private lateinit var batteryChar : ClientBleGattCharacteristic

    /**
     * The initial post gives observers a first signal. It is posted again on every connection
     * state except DISCONNECTED, and when a measurement completes.
     */
    var change = MutableLiveData<Boolean>().apply { postValue(true) }

    private lateinit var intermediateTempChar : ClientBleGattCharacteristic
    private lateinit var shutDownChar : ClientBleGattCharacteristic
    private lateinit var resetChar : ClientBleGattCharacteristic

    /**
     * Cleared when a measurement completes; it is not read in this class.
     */
    var ready = false
    var connected = false

    var rssi = 0

    /**
     * Holds pairs of device address and serial text taken from advertisements, in arrival order.
     * Entry 0 decides which device is connected and supplies Current.device.sn.
     */
    var list = mutableListOf<Pair<String,String>>()


    var battery = 0

    fun startScan2() {
        // Collect WT50/WT51 thermometers with their serial numbers and connect to the first one found
        val scanResults =
            BleScanner(BlindApp.context).scan().filter {
                it.device.name == "WT50" || it.device.name == "WT51"
            }.onStart {
                list.clear()
            }.onEach {
                // Every matching advertisement is appended, so the same device can appear many
                // times. A missing serial entry passes null to byteArrayToString.
                list.add(Pair(it.device.address, BleUtil.byteArrayToString(it.data?.scanRecord?.serviceData?.get(GarvimexProfile.parcelSerial)?.value)))
            }.onEach {
                if (list.isNotEmpty())
                    println("------------------SN = " + list[0].second)
            }.filter {
                // Only results from the first recorded address get through, so later devices are
                // ignored. The list cannot be empty here, because the previous onEach has already
                // added this result.
                list[0].first == it.device.address
            }

        scanResults.onEach {
            // connected is set before connecting, so repeated advertisements from the same device
            // do not open a second connection. The state check means the scan connects only while
            // the app is waiting to connect.
            if (!connected && Current.state.value == Current.STATE.CONNECTING) {
                connected = true
                connectGatt(it.device.address)

            }
        }.launchIn(viewModelScope)
    }


    fun getAllMeasures() {
        // Replaces the shared history with a fresh mutable copy of the stored measures.
        Current.historyList = measureRepository.getAllMeasures().toMutableList()
    }

    fun deleteAllMeasures() {
        measureRepository.deleteAllMeasures()
        // Reloads after deleting so the shared history matches the now-empty store.
        Current.historyList = measureRepository.getAllMeasures().toMutableList()
    }

    fun addMeasure(temp: Float, time: Long) {
        val measure = DataMeasure(temp, time)
        measureRepository.addMeasure(measure)
    }

    fun disconnect() {

    }

    fun shutdown() {
        // The characteristic fields are lateinit and set together once services are discovered
        // (batteryChar last), while connected is set as soon as the scan finds the device.
        if (connected && ::batteryChar.isInitialized)
            viewModelScope.launch {
                // Writes the single value 1. This is also called automatically when a measurement
                // completes.
                shutDownChar.write(DataByteArray.from(1))
            }
    }

    fun resetChar() {
        if (connected && ::batteryChar.isInitialized)
            viewModelScope.launch {
                resetChar.write(DataByteArray.from(1))
            }
    }

    fun readRssi() {
        if (connected && ::connection.isInitialized)
            viewModelScope.launch {
                // The result lands in rssi later, once the coroutine finishes, not when readRssi
                // returns.
                rssi = connection.readRssi()
            }
    }

    fun readBatteryLevel() {
        if (connected)
            viewModelScope.launch {
                // Reads a signed 8-bit value at offset 0; the !! throws if no value is returned.
                // Any level below 20 queues the low-battery audio file.
                Current.device.battery = batteryChar.read().getIntValue(IntFormat.FORMAT_SINT8, 0)!!
                println("----------BATTERY = "+Current.device.battery)
                if(Current.device.battery<20){
                   SpeechUtil.speechQueue2.add(Speech().apply { filename = "battery_low.mp3" })
                }
            }
    }

    fun connectGatt(device: String) {

        viewModelScope.launch {
            val connection = ClientBleGatt.connect(BlindApp.context, device, viewModelScope, BleGattConnectOptions(false));
            // Kept in the field so readRssi can use the same connection.
            this@MainViewModel.connection = connection
            println("--------connection = ")

            connection.connectionState.onEach {
                when (it) {
                    GattConnectionState.STATE_CONNECTED -> {
                        connected = true

                        val services = connection.discoverServices();
                        // Each !! throws if the service or characteristic is absent, which stops
                        // this state collector.
                        val tempService = services.findService(UUID.fromString(GarvimexProfile.HEALTH_THERMOMETER_SERVICE))!!
                        val garvimexService =
                            services.findService(UUID.fromString(GarvimexProfile.RELSIBPROFILE_SERV))!!
                        val batService =
                            services.findService(UUID.fromString(GarvimexProfile.BATTERY_SERVICE))!!
                        intermediateTempChar =
                            tempService.findCharacteristic(UUID.fromString(GarvimexProfile.INTERMEDIATE_TEMPERATURE))!!
                        shutDownChar = garvimexService.findCharacteristic(UUID.fromString(GarvimexProfile.RELSIBPROFILE_SHUTDOWN))!!
                        resetChar = garvimexService.findCharacteristic(UUID.fromString(GarvimexProfile.RELSIBPROFILE_RESET_MEAS_FLAG))!!
                        batteryChar = batService.findCharacteristic(UUID.fromString(GarvimexProfile.BATTERY_LEVEL))!!
                        // Called only after batteryChar is assigned, because readBatteryLevel
                        // checks connected but not initialization.
                        readBatteryLevel()

                        val res = intermediateTempChar.getNotifications()
                        res.onEach { dataByteArray ->
                            var value = dataByteArray.getFloatValue(FloatFormat.FORMAT_SFLOAT, 1)!! / 10f

                            // Keep the last four distinct readings in the session stack
                            val stack = Current.device.session.stack
                            if (stack.isEmpty()) {
                                stack.add(value)
                            } else {
                                // Only consecutive repeats are skipped, and the stack never grows
                                // beyond four entries. Example: [36.1, 36.2, 36.3, 36.4] plus 36.5
                                // drops 36.1 and gives [36.2, 36.3, 36.4, 36.5]. A second 36.5
                                // leaves it unchanged.
                                if (stack.last() == value || stack.size == 4) {
                                    if (stack.size == 4 && stack.last() != value) {
                                        stack.removeFirst()
                                        stack.add(value)
                                    }
                                } else {
                                    stack.add(value)
                                }
                            }

                            // The state moves to COMPLETED first, so later notifications fail the
                            // MEASURING test and do not save the result again. The stored value is
                            // the session's maxTemp, not the latest reading.
                            if (Current.device.session.checkValues(value) && Current.state.value == Current.STATE.MEASURING) {
                                Current.state.value = Current.STATE.COMPLETED
                                shutdown()
                                addMeasure(Current.device.session.maxTemp.value, System.currentTimeMillis())
                                ready = false
                                getAllMeasures()
                                change.postValue(true)
                            }

                            println("intermediate =  " + dataByteArray.getFloatValue(FloatFormat.FORMAT_SFLOAT, 1))

                        }.launchIn(viewModelScope)

                        // Measuring starts only after the notification collector is launched.
                        // sessionStart resets or begins the session that checkValues evaluates.
                        Current.state.value = Current.STATE.MEASURING
                        Current.device.session.sessionStart()
                        // Takes the serial from the first scan entry, which belongs to the
                        // connected address.
                        Current.device.sn = list[0].second

                    }
                    GattConnectionState.STATE_CONNECTING -> {
                        Current.state.value = Current.STATE.CONNECTING
                    }
                    GattConnectionState.STATE_DISCONNECTING -> {

                    }
                    GattConnectionState.STATE_DISCONNECTED -> {
                        connected = false
                        // A disconnect after a completed session counts as COMPLETED; any other
                        // disconnect becomes ERROR. change is not posted for this state.
                        Current.state.value =
                            if (Current.device.session.isCompleted) {
                                Current.STATE.COMPLETED
                            } else {
                                Current.STATE.ERROR
                            }
                    }
                }
                println("connection = " + it.name)
                if (it != GattConnectionState.STATE_DISCONNECTED) change.postValue(true)
            }.launchIn(viewModelScope)

        }
    }
}
