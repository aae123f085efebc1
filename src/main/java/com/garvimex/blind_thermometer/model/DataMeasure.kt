package com.garvimex.blind_thermometer.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id is outside the constructor, so equals and hashCode ignore it.
 */
@Entity(tableName = "tb_measures")
data class DataMeasure(val temp: Float, @ColumnInfo(name = "date") val time: Long) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
