/*
 * Drives the splash HomeActivity in three ways. Left alone, it starts MainActivity at 5 s but not
 * at 4.9 s. Tapped, it starts MainActivity at once and nothing more afterwards. Destroyed before 5
 * s, it starts nothing.
 */
package com.garvimex.blind_thermometer

import com.garvimex.blind_thermometer.ui.home.HomeActivity
import com.garvimex.blind_thermometer.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val title = "ИЗМЕРЕНИЕ ТЕМПЕРАТУРЫ ТЕЛА С РЕЧЕВЫМ СОПРОВОЖДЕНИЕМ"

    @Test
    fun splashQueuesItsSoundAndOpensMainAfterFiveSecondsOrAtATap() {
        Host.prepare()
        val waiting = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(title in Screen.texts())
        assertTrue("home_screen.mp3" in Screen.queued())
        // 4 900 ms followed by 100 ms brackets the 5 s delay from both sides.
        Screen.idleFor(4_900)
        assertNull(shadowOf(waiting.get()).nextStartedActivity)
        Screen.idleFor(100)
        assertEquals(MainActivity::class.java.name, shadowOf(waiting.get()).nextStartedActivity.component!!.className)
        waiting.pause().stop().destroy()

        val tapped = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Screen.click(title)
        assertEquals(MainActivity::class.java.name, shadowOf(tapped).nextStartedActivity.component!!.className)
        // Robolectric's nextStartedActivity removes the intent it returns, so a null after another
        // 5 s means the timer started no second MainActivity after the tap.
        Screen.idleFor(5_000)
        assertNull(shadowOf(tapped).nextStartedActivity)

        // Ended before the 5 s, as Back ends it: nothing opens.
        val left = Robolectric.buildActivity(HomeActivity::class.java).setup()
        left.pause().stop().destroy()
        // The full 5 s passes after destruction to show the pending start never fires.
        Screen.idleFor(5_000)
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }
}
