/*
 * Chooses what to show from Current.state and runs that state's side effects from inside
 * composition, so they repeat on each recomposition. CONNECTING and MEASURING also set
 * viewModel.ready and start a scan or a session, LAST_MEASURE loads all measures before drawing,
 * and PERMISSION queues a sound file and marks the dialog open with type 1 before showing it.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.model.Speech
import com.garvimex.blind_thermometer.utils.SpeechUtil

@Composable
fun MainScreenContent(activity: MainActivity, openAlertDialog: MutableState<Boolean>, dialogType: MutableIntState) {
    // Called before the branch, with the same state value that the when below reads.
    SpeechUtil.createSpeech2(Current.state.value)
    when (Current.state.value) {
        Current.STATE.GPS_BLUETOOTH -> activity.Permissions()
        Current.STATE.LAST_MEASURE -> {
            activity.viewModel.getAllMeasures()
            activity.LastMeasure()
        }
        Current.STATE.CONNECTING -> {
            activity.Connection()
            activity.viewModel.ready = true
            activity.viewModel.startScan2()
        }
        Current.STATE.HISTORY -> activity.History()
        Current.STATE.MEASURING -> {
            activity.MeasureInProgress()
            activity.viewModel.ready = true
            Current.device.session.sessionStart()
        }
        Current.STATE.COMPLETED -> activity.MeasureCompleted()
        Current.STATE.ERROR -> activity.MeasureError()
        Current.STATE.PERMISSION -> {
            SpeechUtil.speechQueue2.add(Speech().apply { filename = "permission.mp3" })
            openAlertDialog.value = true
            dialogType.value = 1
            activity.ShowDialog(openAlertDialog, dialogType)
        }
    }
}
