/*
 * Checks how SpeechUtil builds its queue, with no playback. It covers how a reading becomes sound
 * filenames, that a prompt already queued is not added again, that touch exploration limits what
 * gets in, and that toggling the voice flips a flag and queues an announcement.
 */
package com.garvimex.blind_thermometer

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.utils.SpeechUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeechUtilTest {
    /**
     * The queue is emptied before every test, so each assertion sees only what its own test
     * queued.
     */
    @Before
    fun emptyQueue() = SpeechUtil.speechQueue2.clear()

    /**
     * Keeps only each Speech's filename, so entries carried as text show up as their filename
     * value.
     */
    private fun words(value: Float) = SpeechUtil.createSpeechMeasure(value).map { it.filename }

    @Test
    fun valuesAreSpokenAsWholeDegreesAndTenthsOrWithTheDegreeWord() {
        // A fractional reading becomes whole degrees plus tenths (36.6 gives 36 and and_6). A
        // whole reading takes a degree word whose form depends on the number: 37 gives gradusov,
        // 41 gradus, and 32 and 42 gradusa.
        assertEquals(listOf("36.mp3", "and_6.mp3"), words(36.6f))
        assertEquals(listOf("37.mp3", "gradusov.mp3"), words(37.0f))
        assertEquals(listOf("41.mp3", "gradus.mp3"), words(41.0f))
        assertEquals(listOf("32.mp3", "gradusa.mp3"), words(32.0f))
        assertEquals(listOf("42.mp3", "gradusa.mp3"), words(42.0f))
    }

    @Test
    fun aPromptAlreadyQueuedIsNotQueuedAgain() {
        SpeechUtil.createSpeech2(Current.STATE.ERROR)
        SpeechUtil.createSpeech2(Current.STATE.ERROR)
        // ERROR queues error.mp3 then click.mp3, and the second call adds neither.
        assertEquals(listOf("error.mp3", "click.mp3"), Screen.queued())
    }

    @Test
    fun underAScreenReaderOnlyCriticalPromptsAreQueued() {
        val accessibility = RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)
        // With touch exploration on, only place.mp3 and press_again.mp3 of these four requests
        // reach the queue.
        shadowOf(accessibility as AccessibilityManager).setTouchExplorationEnabled(true)
        SpeechUtil.createSpeech2(Current.STATE.LAST_MEASURE)
        SpeechUtil.createSpeech2(Current.STATE.CONNECTING)
        SpeechUtil.addToQueue2("data_delete.mp3", "")
        SpeechUtil.addToQueue2("press_again.mp3", "")
        assertEquals(listOf("place.mp3", "press_again.mp3"), Screen.queued())
    }

    @Test
    fun changeEnablingVoiceFlipsTheFlagAndSaysSo() {
        // isVoiceEnabled is an Int, 0 after the first toggle and 1 after the second. Both toggles
        // queue their announcement, so voice_disabled.mp3 is queued even though it is the call
        // that turns the voice off.
        SpeechUtil.changeEnablingVoice()
        assertEquals(0, SpeechUtil.isVoiceEnabled)
        SpeechUtil.changeEnablingVoice()
        assertEquals(1, SpeechUtil.isVoiceEnabled)
        assertEquals(listOf("voice_disabled.mp3", "voice_enabled.mp3"), Screen.queued())
    }
}
