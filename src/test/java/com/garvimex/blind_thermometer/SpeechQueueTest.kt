package com.garvimex.blind_thermometer

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.garvimex.blind_thermometer.model.Speech
import com.garvimex.blind_thermometer.utils.SpeechUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Host

/** SpeechUtil's 500 ms loop is posted once per process, on the main looper of its first test: one test here. */
@RunWith(RobolectricTestRunner::class)
class SpeechQueueTest {
    private fun sound(name: String) = Speech().apply { filename = name }

    /** The head of the queue every 100 ms until it is empty, each change once. */
    private fun heads(): List<String> {
        val heads = mutableListOf<String>()
        repeat(100) {
            val head = SpeechUtil.speechQueue2.firstOrNull()?.run { filename.ifEmpty { text } } ?: return heads
            if (heads.lastOrNull() != head) heads += head
            Screen.idleFor(100)
        }
        return heads
    }

    @Test
    fun playsOneItemAtATimeInOrderAndWithTheVoiceOffOrUnderAScreenReaderOnlyQueuesWithACriticalPrompt() {
        Host.prepare()
        val queue = SpeechUtil.speechQueue2
        queue += listOf(sound("place.mp3"), sound("36.mp3"), Speech().apply { text = "и шесть" }, sound("gradusov.mp3"))
        assertEquals(listOf("place.mp3", "36.mp3", "и шесть", "gradusov.mp3"), heads())
        assertTrue(queue.isEmpty())
        assertEquals(listOf("и шесть"), shadowOf(SpeechUtil.tts).spokenTextList)
        // A sound that can't be played is passed over.
        queue += listOf(sound("and_65.mp3"), sound("click.mp3"))
        assertEquals(listOf("and_65.mp3", "click.mp3"), heads())

        // Voice off: its message plays, then only critical prompts do.
        SpeechUtil.changeEnablingVoice()
        assertEquals(listOf("voice_disabled.mp3"), heads())
        queue += listOf(sound("history.mp3"), sound("click.mp3"))
        Screen.idleFor(600)
        assertTrue(queue.isEmpty())
        SpeechUtil.changeEnablingVoice()
        assertEquals(listOf("voice_enabled.mp3"), heads())

        val accessibility = RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)
        shadowOf(accessibility as AccessibilityManager).setTouchExplorationEnabled(true)
        queue += listOf(sound("history.mp3"), sound("click.mp3"))
        Screen.idleFor(600)
        assertTrue(queue.isEmpty())
        queue += listOf(sound("click.mp3"), sound("place_thermo.mp3"))
        assertEquals(listOf("click.mp3", "place_thermo.mp3"), heads())
    }
}
