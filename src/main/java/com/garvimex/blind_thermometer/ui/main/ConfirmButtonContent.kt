/*
 * Renders a text button labelled Confirm that calls the given callback on click;
 * alertConfirmButton builds a ConfirmButtonContent and invokes it in one step.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class ConfirmButtonContent(
    private val onConfirmation: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { onConfirmation() }
        ) {
            Text("Confirm")
        }
    }
}

@Composable
fun alertConfirmButton(onConfirmation: () -> Unit) = ConfirmButtonContent(onConfirmation)()
