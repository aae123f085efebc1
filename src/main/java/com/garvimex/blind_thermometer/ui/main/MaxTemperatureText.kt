/*
 * Shows the running maximum temperature as a large bold label in a column.
 * measureInProgressContent wraps the holder class and calls its ColumnScope extension in the
 * caller's column scope.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class MaxTemperatureText(
    private val maxTemp: MutableState<MutableState<Float>>,
    private val activity: MainActivity
) {
    @Composable
    fun ColumnScope.invoke() {
        // The text reads the inner state through the outer one, so replacing either state
        // recomposes the label. A value of exactly 0 shows -.- instead of a number.
        Text(
            text = if (maxTemp.value.value == 0F) "-.-"
            else maxTemp.value.value.toString() + " °C",
            modifier = Modifier.padding(20.dp),
            fontSize = activity.getDpTextUnit(60),
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun ColumnScope.measureInProgressContent(maxTemp: MutableState<MutableState<Float>>, activity: MainActivity) =
    with(MaxTemperatureText(maxTemp, activity)) { invoke() }
