/*
 * Holds the Bluetooth UUID strings for the services and characteristics used with the
 * thermometers, and ParcelUuid forms of two service UUIDs ready for scan filters or advertisement
 * lookups. It also holds app build constants and enums naming device models, measurement channels,
 * sensor types, sensor makers and time spans.
 */
package com.garvimex.blind_thermometer.consts

import android.os.ParcelUuid
import java.util.UUID

//* *Some* Garvimex UUIDS used to manipulate Garvimex thermohygrometers
object GarvimexProfile {
    /**
     * Strings in the form 0000xxxx-0000-1000-8000-00805f9b34fb are 16-bit Bluetooth SIG assigned
     * numbers expanded onto the Bluetooth base UUID; the 0177AAAx ones are full 128-bit custom
     * UUIDs.
     */
    val BATTERY_LEVEL = "00002A19-0000-1000-8000-00805f9b34fb"
    val BATTERY_SERVICE = "0000180F-0000-1000-8000-00805f9b34fb"
    val RELSIBPROFILE_SERV = "0177AAA0-B455-0E17-D0DA-14EA33F8DE11"
    val PREDICTED_TEMPERATURE = "0177AAA1-B455-0E17-D0DA-14EA33F8DE11"
    val SERIAL_NUMBER_UUID = "00002A25-0000-1000-8000-00805f9b34fb"
    val IVIT1_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb"
    val SERIAL_NUMBER_SERVICE = "0000aaa2-0000-1000-8000-00805f9b34fb"
    val SERIAL_NUMBER_SERVICE2 = "0177AAA2-B455-0E17-D0DA-14EA33F8DE11"
    val RELSIBPROFILE_SHUTDOWN ="0177AAA8-B455-0E17-D0DA-14EA33F8DE11"
    val RELSIBPROFILE_RESET_MEAS_FLAG = "0177AAA6-B455-0E17-D0DA-14EA33F8DE11"
    val INTERMEDIATE_TEMPERATURE = "00002A1E-0000-1000-8000-00805f9b34fb"
    /**
     * Declared const so it is a compile-time constant; BleClient imports it for its scan filter.
     */
    const val HEALTH_THERMOMETER_SERVICE = "00001809-0000-1000-8000-00805f9b34fb"

    /**
     * Built on first access to the object; UUID.fromString throws IllegalArgumentException on a
     * malformed string, which would make that first access fail.
     */
    val parcelTemperature = ParcelUuid(UUID.fromString(HEALTH_THERMOMETER_SERVICE))
    val parcelSerial = ParcelUuid(UUID.fromString(SERIAL_NUMBER_SERVICE))

    const val APPVERSION = "1.0.5"
    const val FLAVOR = "GARVIMEX"


    enum class DEVICES { // TODO уточнить
        WT50,
        WT51,
        WS55HT,
        WS53T,
        WS53Q,
        WS53HT
    }

    enum class CHANNEL {
        T,
        RH,
        Q,
        R,
        CO2,
        L,
        Pm
    }

    enum class TYPES { //TODO уточнить
        T,
        RHT,
        QT,
        R,
        HTC,
        L,
        HTCPm
    }

    enum class SENSORCREATOR {
        PANKOV,
        HARLASHKIN
    }

    enum class SPLITDATE {
        /**
         * Entries run from the widest span to the narrowest, so ordinal order follows decreasing
         * length.
         */
        ALLTIME, MONTH, TWO_WEEKS, WEEK, DAY, HOUR_12, HOUR, MIN_5
    }
}
