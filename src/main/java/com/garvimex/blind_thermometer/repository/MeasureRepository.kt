/*
 * Single shared, injected layer over MeasureDao in which each method forwards to exactly one DAO
 * call, adding no caching, mapping or thread switching, so the calling code decides which thread
 * the database work runs on.
 */
package com.garvimex.blind_thermometer.repository

import com.garvimex.blind_thermometer.model.DataMeasure
import com.garvimex.blind_thermometer.persistence.MeasureDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MeasureRepository @Inject constructor(private val measureDao: MeasureDao) {

    fun getAllMeasures(): List<DataMeasure> {
        return measureDao.getAllMeasuires()
    }

    fun deleteAllMeasures() {
        measureDao.deleteMeasures()
    }

    fun addMeasure(measure: DataMeasure) {
        measureDao.insertMeasure(measure)
    }

}
