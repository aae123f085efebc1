package com.garvimex.blind_thermometer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.room.Room
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.model.DataMeasure
import com.garvimex.blind_thermometer.persistence.AppDataBase
import com.garvimex.blind_thermometer.ui.main.MainActivity
import com.garvimex.blind_thermometer.utils.SpeechUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.Host
import stubs.Thermometer
import java.time.Duration

/** Drives the app's screens as a user would, through the Compose semantics tree. */
object Screen {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun texts() = Host.texts()

    /** Idles the main looper until [done]: the BLE library answers from its own threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "gave up waiting for $what" }
            idle()
            Thread.sleep(5)
        }
    }

    fun queued() = SpeechUtil.speechQueue2.map { it.filename }

    private var main: ActivityController<MainActivity>? = null

    /** Readings an earlier run of the app stored, as (°C, time). */
    fun store(vararg readings: Pair<Float, Long>) =
        Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDataBase::class.java, "Blind.db")
            .allowMainThreadQueries().build()
            .apply { readings.forEach { (temp, time) -> dataDao().insertMeasure(DataMeasure(temp, time)) } }
            .close()

    /**
     * MainActivity started as the splash starts it, with the permissions it asks for granted. The
     * one an earlier test started ends first: the session it observes lives as long as the process.
     */
    fun startMain(granted: Boolean = true, bluetooth: Boolean = true): MainActivity {
        main?.pause()?.stop()?.destroy()
        Host.prepare()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(bluetooth); setBleScanAlwaysAvailable(bluetooth) }
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        SpeechUtil.speechQueue2.clear()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return main!!.get()
    }

    /** From LAST_MEASURE: starts a measurement and lets the app find and connect to [thermometer]. */
    fun connect(thermometer: Thermometer) {
        click("Начать измерение")
        waitFor("a scan") { shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        thermometer.advertise()
        waitFor("MEASURING") { Current.state.value == Current.STATE.MEASURING }
    }

    /** The nearest clickable node that holds [text]. */
    private fun clickable(text: String): SemanticsNode {
        var node: SemanticsNode? = Host.nodes().first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        return checkNotNull(node) { "nothing clickable holds $text" }
    }

    /** Taps what shows [text]. */
    fun click(text: String) {
        clickable(text).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Two quick touches on what shows [text], in [activity]'s window. */
    fun doubleTap(activity: Activity, text: String) {
        val center = clickable(text).boundsInWindow.center
        val start = SystemClock.uptimeMillis()
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)
            .forEach { (time, action) ->
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, center.x, center.y, 0))
                idle()
            }
    }
}
