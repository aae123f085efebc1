/*
 * Hilt module that builds one Room database file for the whole app and hands out its measurement
 * DAO. Every injection point shares that instance, queries may run on the main thread, and a
 * schema version change wipes the data instead of migrating it.
 */
package com.garvimex.blind_thermometer.di

import android.app.Application
import androidx.room.Room
import com.garvimex.blind_thermometer.persistence.AppDataBase
import com.garvimex.blind_thermometer.persistence.MeasureDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PersistenceModule {
    // TODO добавить миграцию
    @Provides
    @Singleton
    fun provideAppDatabase(application: Application): AppDataBase = Room
        .databaseBuilder(application, AppDataBase::class.java, "Blind.db")
        .allowMainThreadQueries()
        .fallbackToDestructiveMigration()
        .build()

    /**
     * Also singleton-scoped, so repeated injections reuse one DAO taken from the shared database.
     */
    @Provides
    @Singleton
    fun provideDeviceDao(appDataBase: AppDataBase): MeasureDao = appDataBase.dataDao()
}
