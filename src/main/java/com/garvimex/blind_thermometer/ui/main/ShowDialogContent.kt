/*
 * Wraps MainActivity.ShowDialog in a callable class. onClickContent builds one with the caller's
 * open flag and dialog-type state and invokes it immediately.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ShowDialogContent(
    private val activity: MainActivity,
    private val isOpen: MutableState<Boolean>,
    private val type: MutableIntState,

) {
    @Composable
    operator fun invoke() {
        activity.ShowDialog(isOpen, type)
    }
}

@Composable
fun onClickContent(activity: MainActivity, isOpen: MutableState<Boolean>, type: MutableIntState) =
    ShowDialogContent(activity, isOpen, type)()
