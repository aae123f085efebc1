// The Android host's part under Robolectric, shared by the start (AppStart) and the tests; not app
// code. It gives the app what a device gives by itself (sounds with a duration, animations off,
// Bluetooth on) and reads the texts of the Compose windows shown, dialogs included.
package stubs

import android.animation.ValueAnimator
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

object Host {
    /** What the placeholder sounds last, in ms. */
    const val SOUND_MS = 300

    private val roots = mutableListOf<ViewRootForTest>()

    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(SOUND_MS, 0) }
        // An endless progress animation would keep the main looper drawing frames.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        ValueAnimator.setDurationScale(0f)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        roots.clear()
        ViewRootForTest.onViewCreatedCallback = { roots += it }
    }

    /** The semantics nodes of every Compose window shown, each node apart, in drawing order. */
    fun nodes(): List<SemanticsNode> = roots.filter { it.view.isAttachedToWindow }
        .flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)

    fun texts(): List<String> =
        nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
}
