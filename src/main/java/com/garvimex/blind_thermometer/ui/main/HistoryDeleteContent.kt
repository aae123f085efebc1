/*
 * Each time it composes, this composable queues the delete audio prompt, opens the alert dialog
 * with type 2, and renders it through activity.ShowDialog. historyDialog builds it and invokes it
 * at once.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garvimex.blind_thermometer.utils.SpeechUtil

internal class HistoryDeleteContent(
    private val openAlertDialog: MutableState<Boolean>,
    private val dialogType: MutableIntState,
    private val activity: MainActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // This call and the state writes below run again on every recomposition of this body.
        SpeechUtil.addToQueue2("data_delete.mp3", "")
        openAlertDialog.value = true
        dialogType.intValue = 2
        // Both states are set before ShowDialog receives them.
        activity.ShowDialog(openAlertDialog, dialogType)
    }

}

@Composable
internal fun historyDialog(openAlertDialog: MutableState<Boolean>, dialogType: MutableIntState, activity: MainActivity) =
    HistoryDeleteContent(openAlertDialog, dialogType, activity)()
