/*
 * Tests the history screen with three stored readings. It checks their order on screen and how
 * taps on a reading speak the entries in turn. It also checks that switching the voice off
 * silences a tap, and that deleting everything asks first. Each test starts the app afresh through
 * openHistory, which writes the readings through Screen.store before the activity starts.
 */
package com.garvimex.blind_thermometer

import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.utils.DateTimeUtil
import com.garvimex.blind_thermometer.utils.SpeechUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * Milliseconds in a day, used only to give the three readings distinct times.
     */
    private val day = 86_400_000L

    private fun openHistory() = Screen.run {
        // The rows are stored out of time order: 36.6 is newest at 3 days, 38.1 at 2 and 37.4
        // oldest at 1. The expected list below is therefore sorted by time, not by insertion.
        store(36.6f to 3 * day, 37.4f to day, 38.1f to 2 * day)
        startMain().also { click("История измерений") }
    }

    /**
     * Readings are the texts ending in " °C"; dates and buttons drop out.
     */
    private fun readings() = Screen.texts().filter { it.endsWith(" °C") }

    @Test
    fun listsNewestFirstAndReadsThemAloudNewestToOldestThenAgain() {
        openHistory()
        assertEquals(Current.STATE.HISTORY, Current.state.value)
        assertEquals(listOf("36.6 °C", "38.1 °C", "37.4 °C"), readings())
        assertTrue(DateTimeUtil.convertFileDate(3 * day) in Screen.texts())
        assertTrue("Начать измерение" in Screen.texts())

        val tts = shadowOf(SpeechUtil.tts)
        // Four taps on the oldest row speak all three entries newest to oldest and then the newest
        // again. So the row tapped does not pick the entry, and the decimal point is spoken as
        // "и".
        repeat(4) { Screen.click("37.4 °C") }
        assertEquals(listOf(3 * day to "36и6", 2 * day to "38и1", day to "37и4", 3 * day to "36и6")
            .map { (time, temp) -> DateTimeUtil.fulldate(time) + " - температура " + temp + " градусов" },
            tts.spokenTextList.takeLast(4))

        val spoken = tts.spokenTextList.size
        SpeechUtil.changeEnablingVoice()
        Screen.click("37.4 °C")
        // SpeechUtil is a process-wide object, so the voice is switched back on for later steps
        // and tests.
        SpeechUtil.changeEnablingVoice()
        assertEquals(spoken, tts.spokenTextList.size)
    }

    @Test
    fun deletingAllAsksFirstCancelKeepsConfirmEmpties() {
        val activity = openHistory()
        Screen.click("Удалить все данные")
        assertTrue("Удаление" in Screen.texts())
        assertTrue("data_delete.mp3" in Screen.queued())
        Screen.click("Cancel")
        assertEquals(3, readings().size)
        // Cancel keeps all three rows both on screen and in the database, read back through
        // getAllMeasures into Current.historyList.
        assertEquals(3, activity.viewModel.run { getAllMeasures(); Current.historyList.size })

        Screen.click("Удалить все данные")
        Screen.click("Confirm")
        assertEquals(emptyList<String>(), readings())
        assertEquals(0, activity.viewModel.run { getAllMeasures(); Current.historyList.size })
    }
}
