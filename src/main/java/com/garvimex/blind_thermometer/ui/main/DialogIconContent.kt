/*
 * Draws the given vector as an Icon with a fixed content description; alertIcon creates and
 * immediately invokes a DialogIconContent.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

class DialogIconContent(
    private val icon: ImageVector,
) {
    @Composable
    operator fun invoke() {
        Icon(icon, contentDescription = "Example Icon")
    }
}

@Composable
fun alertIcon(icon: ImageVector) = DialogIconContent(icon)()
