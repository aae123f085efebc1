package com.garvimex.blind_thermometer.model

/**
 * id is outside the constructor, so equals and hashCode ignore it.
 */
data class DataMeasure(val temp: Float, val time: Long) {
    var id: Long = 0
}
