package com.garvimex.blind_thermometer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackTest {
    // A second press within the 5 s ends the process, which a test JVM can't survive.
    @Test
    fun theFirstPressAsksForAnotherWithinFiveSeconds() {
        val activity = Screen.startMain()
        activity.onBackPressed()
        assertTrue(activity.exit)
        assertEquals("press_again.mp3", Screen.queued().last())
        Screen.idleFor(4_900)
        assertTrue(activity.exit)
        Screen.idleFor(100)
        assertFalse(activity.exit)
    }
}
