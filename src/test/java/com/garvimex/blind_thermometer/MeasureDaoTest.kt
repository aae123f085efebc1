/*
 * Checks in an in-memory Room database that inserting a DataMeasure whose id is already stored
 * overwrites that row instead of adding a second one.
 */
package com.garvimex.blind_thermometer

import androidx.room.Room
import com.garvimex.blind_thermometer.model.DataMeasure
import com.garvimex.blind_thermometer.persistence.AppDataBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeasureDaoTest {
    @Test
    fun aReadingStoredUnderAnIdInUseReplacesTheOldOne() {
        val dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDataBase::class.java)
            .allowMainThreadQueries().build().dataDao()
        assertEquals(emptyList<DataMeasure>(), dao.getAllMeasuires())
        dao.insertMeasure(DataMeasure(36.6f, 1_000))
        val stored = dao.getAllMeasuires().single()
        // The id is copied from the stored row; afterwards the list still holds one row, with the
        // new temperature and time.
        dao.insertMeasure(DataMeasure(37.1f, 2_000).apply { id = stored.id })
        assertEquals(listOf(37.1f to 2_000L), dao.getAllMeasuires().map { it.temp to it.time })
    }
}
