/*
 * Shows the dialog title string as plain Text; alertTitle builds a DialogTitleContent and invokes
 * it immediately.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class DialogTitleContent(
    private val dialogTitle: String,
) {
    @Composable
    operator fun invoke() {
        Text(text = dialogTitle)
    }
}

@Composable
fun alertTitle(dialogTitle: String) = DialogTitleContent(dialogTitle)()
