package com.garvimex.blind_thermometer.utils

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.util.Log

import java.nio.charset.Charset
import java.util.UUID

/**
 * Helpers that reduce GATT UUIDs to their short 16-bit form for display and matching.
 */
object BleUtil {

    /**
     * @param uid: UUID
     * @return 高32位uid值
     */
    fun getUidMost32Bits(uid: UUID): Int = (uid.mostSignificantBits shr 32).toInt()

    /**
     * @param uid:  UUID()对象
     * @return 高16位uid值
     */
    fun getUidMost16Bits(uid: UUID): Short = getUidMost32Bits(uid).toShort()

    /**
     *
     * @param characteristic: 特征对象
     * @return 高16位uid值
     */
    fun getUidMost16Bits(characteristic: BluetoothGattCharacteristic): Short {
        return getUidMost16Bits(characteristic.uuid)
    }

    /**
     *
     * @param descriptor: 描述对象
     * @return 高16位uid值
     */
    fun getUidMost16Bits(descriptor: BluetoothGattDescriptor): Short {
        return getUidMost16Bits(descriptor.uuid)
    }

    /**
     *
     * @param service: 服务对象
     * @return 高16位uid值
     */
    fun getUidMost16Bits(service: BluetoothGattService): Short {
        return getUidMost16Bits(service.uuid)
    }


    /**
     * @param characteristic: 特征对象
     * @return 高16位uid字符串
     */
    fun getUidStringMost16Bits(characteristic: BluetoothGattCharacteristic): String {
        // %X prints a negative Short as unsigned, so the result is always four hex digits. For
        // example, (short) -1 prints as "0xFFFF".
        return String.format("0x%04X", getUidMost16Bits(characteristic))
    }

    /**
     * @param descriptor: 描述对象
     * @return 高16位uid字符串
     */
    fun getUidStringMost16Bits(descriptor: BluetoothGattDescriptor): String {
        return String.format("0x%04X", getUidMost16Bits(descriptor))
    }

    /**
     * @param service: 服务对象
     * @return 高16位uid字符串
     */
    fun getUidStringMost16Bits(service: BluetoothGattService): String {
        return String.format("0x%04X", getUidMost16Bits(service))
    }

    /**
     * @param uid: UUID()对象
     * @return 高16位uid字符串
     */
    fun getUidStringMost16Bits(uid: UUID): String {
        return String.format("0x%04X", getUidMost16Bits(uid))
    }

    /**
     * @param address： String
     * @return 地址的最后5个字符，地址过短或为空时返回"?"
     */
    fun getAddress16Bits(address: String?): String {
        // The length must be above 5, so a string of exactly 5 characters also returns "?".
        // "AA:BB:CC:DD:EE:FF" gives "EE:FF".
        return if (address != null && address.length > 5) {
            address.substring(address.length - 5)
        } else "?"
    }

    /**
     * @param buf：ByteArray
     * @return UTF-8字符串，出错时返回空字符串
     */
    fun byteArrayToString(buf: ByteArray?): String {
        // A null buf makes !! throw. The catch turns that into "". Malformed UTF-8 bytes are
        // replaced by the decoder rather than thrown.
        try {
            val utfCharset = Charset.forName("UTF-8")
            return String(buf!!, utfCharset)      // 将字节数组解码为字符串
        } catch (e: Exception) {
            Log.e("BLEUTIL", " ERROR get byte Array To String")
        }
        return ""
    }
}
