/*
 * Room data access for the tb_measures table: insert one measure, read every row sorted by date
 * from oldest to newest, or delete all rows at once.
 */
package com.garvimex.blind_thermometer.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garvimex.blind_thermometer.model.DataMeasure

@Dao
interface MeasureDao {
    /**
     * A row that conflicts with an existing one is overwritten rather than raising an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMeasure(dataMeasure: DataMeasure)

    @Query("SELECT * FROM tb_measures ORDER BY date ASC")
    fun getAllMeasuires(): List<DataMeasure>

    @Query("DELETE FROM tb_measures")
    fun deleteMeasures()
}
