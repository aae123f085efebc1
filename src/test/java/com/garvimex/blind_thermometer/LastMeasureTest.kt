package com.garvimex.blind_thermometer

import androidx.room.Room
import com.garvimex.blind_thermometer.model.DataMeasure
import com.garvimex.blind_thermometer.persistence.AppDataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LastMeasureTest {
    @Test
    fun showsTheNewestReadingAndQueuesItsPrompts() {
        Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDataBase::class.java, "Blind.db")
            .allowMainThreadQueries().build().apply {
                dataDao().insertMeasure(DataMeasure(36.6f, 2_000))
                dataDao().insertMeasure(DataMeasure(38.2f, 1_000))
            }.close()
        Screen.startMain()
        val texts = Screen.texts()
        assertTrue("Последнее измерение" in texts)
        assertTrue("36.6" in texts && "°C" in texts)
        assertTrue("Начать измерение" in texts && "История измерений" in texts)
        assertEquals(listOf("last_measure.mp3", "36.mp3", "and_6.mp3", "click_up_down.mp3"), Screen.queued().take(4))
    }

    @Test
    fun showsNoReadingWhenNoneIsStored() {
        Screen.startMain()
        val texts = Screen.texts()
        assertTrue("Начать измерение" in texts && "История измерений" in texts)
        assertFalse(texts.any { "°C" in it || it == "Последнее измерение" })
        assertEquals(listOf("click_up_down.mp3"), Screen.queued())
    }
}
