/*
 * Tests Session directly, without the activity. checkValues clamps each reading and tracks the
 * maximum. Against the main looper's clock, it also decides when readings have been steady long
 * enough to finish. It decides too when readings have fallen long enough to ask for the
 * thermometer to be placed and then to disconnect. Each test starts a fresh session after clearing
 * the speech queue.
 */
package com.garvimex.blind_thermometer

import com.garvimex.blind_thermometer.model.Session
import com.garvimex.blind_thermometer.utils.SpeechUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val session = Session()

    @Before
    fun start() {
        SpeechUtil.speechQueue2.clear()
        session.sessionStart()
    }

    @Test
    fun readingsAreClampedTo32To42AndTheMaximumKept() {
        // 30.1 is raised to 32 and 45.3 lowered to 42; the maximum keeps 42 after 36.6 follows.
        session.checkValues(30.1f)
        assertEquals(32f, session.temp.value)
        session.checkValues(45.3f)
        assertEquals(42f, session.temp.value)
        session.checkValues(36.6f)
        assertEquals(36.6f, session.temp.value)
        assertEquals(42f, session.maxTemp.value)
    }

    @Test
    fun twoMinutesWithinATenthOrSoEndTheMeasurementAndALargerChangeRestartsThem() {
        assertFalse(session.checkValues(36.5f))
        Screen.idleFor(59_000)
        assertFalse(session.checkValues(36.6f))
        assertNull(session.isSlowed.value)
        Screen.idleFor(1_000)
        session.checkValues(36.6f)
        Screen.idle()
        // isSlowed turns true once 60 s have passed within a tenth of 36.5, read after idling the
        // looper.
        assertEquals(true, session.isSlowed.value)
        Screen.idleFor(59_000)
        assertFalse(session.checkValues(36.6f))

        Screen.idleFor(1_000)
        // 36.9 is 0.3 away and restarts the window. 36.8 is within a tenth of it, so checkValues
        // returns true only once 120 s have passed since 36.9, with resultTemp 36.8.
        assertFalse(session.checkValues(36.9f))
        Screen.idleFor(119_000)
        assertFalse(session.checkValues(36.8f))
        Screen.idleFor(1_000)
        assertTrue(session.checkValues(36.8f))
        assertEquals(36.8f, session.resultTemp)
    }

    @Test
    fun fourFallingReadingsAskOnceToPlaceTheThermometerAndThirtySecondsMoreDisconnect() {
        session.stack.addAll(listOf(36.4f, 36.2f, 36.0f, 35.8f))
        session.checkValues(35.8f)
        Screen.idleFor(30_000)
        session.checkValues(35.8f)
        // By the 30 s mark one place_thermo prompt is queued, and isDisconnect is still unset.
        assertEquals(listOf("place_thermo.mp3"), Screen.queued())
        Screen.idle()
        assertNull(session.isDisconnect.value)

        Screen.idleFor(1)
        session.checkValues(35.8f)
        Screen.idle()
        // A reading 1 ms past the 30 s mark sets isDisconnect.
        assertEquals(true, session.isDisconnect.value)

        // A reading out of the falling order starts the count again.
        session.stack.apply { clear(); addAll(listOf(36.2f, 36.0f, 35.8f, 36.0f)) }
        session.checkValues(36.0f)
        // startLower back at 0 shows the count was reset.
        assertEquals(0L, session.startLower)
    }
}
