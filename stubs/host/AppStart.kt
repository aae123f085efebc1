// The start: runs the app as the Android host would, under Robolectric (the host here): the
// Application from the manifest, HomeActivity launched as the launcher does, its 5 s let pass, then
// the activity it started, launched with that intent (a task it clears ends). It prints the texts of each screen. Not app
// code and not a test: README's start command runs it, the test command leaves it out.
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.garvimex.blind_thermometer.ui.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Host.prepare()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), HomeActivity::class.java.name)
        val home = launch(launcher)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        launch(shadowOf(home).nextStartedActivity ?: return println("== no activity started"))
    }

    private var task: ActivityController<*>? = null

    private fun launch(intent: Intent): Activity {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) task?.pause()?.stop()?.destroy()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        task = Robolectric.buildActivity(type, intent).setup()
        val activity = task!!.get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== " + type.simpleName)
        Host.texts().forEach(::println)
        return activity
    }
}
