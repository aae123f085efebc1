/*
 * Renders a Cancel text button that calls the dismiss callback, or nothing at all when cancelBtn
 * is false; alertDismissButton constructs and invokes it in one call.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class DismissButtonContent(
    private val cancelBtn: Boolean,
    private val onDismissRequest: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        if (cancelBtn) {
            TextButton(
                onClick = { onDismissRequest() }
            ) {
                Text("Cancel")
            }
        }
    }
}

@Composable
fun alertDismissButton(cancelBtn: Boolean, onDismissRequest: () -> Unit) =
    DismissButtonContent(cancelBtn, onDismissRequest)()
