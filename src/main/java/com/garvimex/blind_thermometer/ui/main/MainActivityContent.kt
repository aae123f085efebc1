/*
 * Builds the root UI: it remembers a dialog-open flag and a dialog-type number across
 * recompositions and passes them, inside the app theme, to the state-driven screen.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.garvimex.blind_thermometer.ui.theme.BlindThermometerTheme

@Composable
fun MainActivityContent(activity: MainActivity) {
    val openAlertDialog = remember { mutableStateOf(false) }
    val dialogType = remember { mutableIntStateOf(0) }
    BlindThermometerTheme { MainScreenContent(activity, openAlertDialog, dialogType) }
}

/**
 * Only forwards to MainActivityContent with the same activity.
 */
@Composable
fun onCreateContent(activity: MainActivity) = MainActivityContent(activity)
