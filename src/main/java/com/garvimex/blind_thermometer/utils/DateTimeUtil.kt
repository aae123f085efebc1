/*
 * Formats millisecond timestamps into display strings using SimpleDateFormat in the default locale
 * and time zone, building a new formatter on every call.
 */
package com.garvimex.blind_thermometer.utils

import java.text.SimpleDateFormat

object DateTimeUtil {

    fun convertFileDate(time: Long): String {
        return SimpleDateFormat("dd.MM.yy HH:mm").format(time)
    }

    fun convertMinutes(time: Long): String {
        return SimpleDateFormat("mm:ss").format(time)
    }

    fun fulldate(time: Long): String {
        return SimpleDateFormat("dd.MMMM.yyyy HH:mm").format(time)
    }
}
