/*
 * Checks the first screen after start. With readings stored it shows the newest by time, not the
 * last inserted, and queues its spoken prompts before the navigation hint. With none stored it
 * shows only the two buttons and queues just the hint.
 */
package com.garvimex.blind_thermometer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastMeasureTest {
    @Test
    fun showsTheNewestReadingAndQueuesItsPrompts() {
        Screen.store(36.6f to 2_000L, 38.2f to 1_000L)
        Screen.startMain()
        val texts = Screen.texts()
        assertTrue("Последнее измерение" in texts)
        assertTrue("36.6" in texts && "°C" in texts)
        assertTrue("Начать измерение" in texts && "История измерений" in texts)
        // 36.6 is queued as a whole-degrees file and a tenths file, after the intro and before the
        // hint.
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
