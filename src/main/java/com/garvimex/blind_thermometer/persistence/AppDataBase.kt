/*
 * Room database at schema version 1 holding only the DataMeasure table, exporting its schema and
 * handing out MeasureDao for every access.
 */
package com.garvimex.blind_thermometer.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import com.garvimex.blind_thermometer.model.DataMeasure

@Database(entities = [DataMeasure::class], version = 1, exportSchema = true)
abstract class AppDataBase: RoomDatabase() {
    abstract fun dataDao(): MeasureDao

    companion object
}
