/*
 * Runs a whole measurement against a stub thermometer. The app connects, reads the serial and
 * battery, takes readings, and completes once readings stay steady past two minutes. The
 * assertions lean on shared globals: Current for state and device, SpeechUtil.speechQueue2 for
 * queued prompts. The queue is therefore cleared before each step whose prompts are compared.
 */
package com.garvimex.blind_thermometer

import com.garvimex.blind_thermometer.consts.GarvimexProfile
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.utils.SpeechUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Thermometer

@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    @Test
    fun findsConnectsReadsAndStoresTheMaximumAfterTwoStableMinutes() {
        Screen.startMain()
        val thermometer = Thermometer(serial = "WT5012345", battery = 15)
        Screen.connect(thermometer)
        Screen.waitFor("serial") { "WT5012345" in Screen.texts() }
        // A battery of 15 is low enough to queue battery_low.
        Screen.waitFor("battery") { "battery_low.mp3" in Screen.queued() }
        assertEquals(15, Current.device.battery)

        listOf(35.2f, 35.9f, 36.6f).forEach { thermometer.send(it); Screen.idle() }
        // Only the last of the three readings is awaited, since the BLE library answers on its own
        // threads.
        Screen.waitFor("reading") { Current.device.session.temp.value == 36.6f }
        // A tap speaks the current value, while the voice is on.
        SpeechUtil.speechQueue2.clear()
        Screen.click("Идёт измерение")
        assertEquals(listOf("current_temp.mp3", "36.mp3", "and_6.mp3"), Screen.queued())
        SpeechUtil.changeEnablingVoice()
        SpeechUtil.speechQueue2.clear()
        Screen.click("Идёт измерение")
        SpeechUtil.changeEnablingVoice()
        // The tap with the voice off queues nothing; the only entry comes from switching the voice
        // back on.
        assertEquals(listOf("voice_enabled.mp3"), Screen.queued())

        // After 121 s of looper time, one more equal reading ends the measurement.
        Screen.idleFor(121_000)
        thermometer.send(36.6f)
        Screen.waitFor("completed") { Current.state.value == Current.STATE.COMPLETED }
        // On completion the app writes a single 1 to the thermometer's shutdown characteristic.
        assertArrayEquals(byteArrayOf(1), thermometer.written(GarvimexProfile.RELSIBPROFILE_SHUTDOWN))
        assertEquals(36.6f, Current.historyList.last().temp)
        assertTrue("36.6 °C" in Screen.texts())
        val queued = Screen.queued()
        // The completion prompts are found by index, since earlier prompts are still in the queue.
        assertEquals(listOf("measure_completed.mp3", "36.mp3", "and_6.mp3", "click_down.mp3"),
            queued.subList(queued.indexOf("measure_completed.mp3"), queued.indexOf("measure_completed.mp3") + 4))
    }
}
