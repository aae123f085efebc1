/*
 * Lays out the finished-measurement screen inside a ConstraintLayout scope owned by the caller:
 * the latest temperature, a four-colour severity bar under it, and a pointer row over the bar that
 * marks the segment holding the reading. The Suppress annotation lets the file use scope members
 * outside their normal visibility, such as helpersHashCode. On each composition the scope is reset
 * and its refs are rebuilt. The caller is told through onHelpersChanged when the helper hash
 * differs afterwards.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garvimex.blind_thermometer.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.global.Current

/**
 * The scope is shared with the enclosing layout, so this class must run inside that layout's
 * content.
 */
class MeasureCompletedContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val activity: MainActivity

) {
    @Composable
    operator fun invoke() {
        // measureCompletedConstraints creates this state with neverEqualPolicy, so writing the
        // same Unit still counts as a change and invalidates whoever reads it.
        contentTracker.value =
            Unit // Record that the content was recomposed
        // Saved before reset so it can be compared with the hash the rebuilt content produces.
        val helpersHashCode = scope.helpersHashCode
        // Clears earlier refs and helpers so that createRefs starts again from the first ref on
        // every composition.
        scope.reset()
        scope.apply {
            // Destructures four refs in declaration order; only three are bound to content below.
            val (temperatureRef, progressBarRef, scaleRef, infoButtonRef) = createRefs()
            // The apply block brings historyList into scope, and its last entry is taken as the
            // latest reading.
            Current.apply {
                if (historyList.isNotEmpty()) {
                    Text(
                        text = historyList.last().temp.toString() + " °C",
                        modifier = Modifier.constrainAs(temperatureRef) { top.linkTo(parent.top) },
                        fontSize = with(activity) { 60.dp.dpToSp() }, fontWeight = FontWeight.Bold
                    )
                } else {
                    // A placeholder with the same size and position is shown when no reading
                    // exists, so the rows below keep their anchor.
                    Text(
                        text = "-.-°C",
                        modifier = Modifier.constrainAs(temperatureRef) { top.linkTo(parent.top) },
                        fontSize = with(activity) { 60.dp.dpToSp() }, fontWeight = FontWeight.Bold
                    )
                }
                // Each of the four equal-weight segments takes a quarter of the padded width,
                // directly below the temperature.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                        .constrainAs(progressBarRef) { top.linkTo(temperatureRef.bottom) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Index 0 uses the left end cap and index 3 the right one, with middle pieces
                    // between them. The tints run green, yellow, orange and pink from left to
                    // right.
                    for (index in 0..<4) {
                        Image(
                            painter =
                            if (index == 0) painterResource(id = R.drawable.ind_left)
                            else if (index == 3) painterResource(id = R.drawable.ind_right)
                            else painterResource(id = R.drawable.ind_mid),
                            contentDescription = null,
                            modifier = Modifier.weight(1F),
                            colorFilter = ColorFilter.tint(
                                color = when (index) {
                                    0 -> colorResource(id = R.color.green)
                                    1 -> colorResource(id = R.color.yellow)
                                    2 -> colorResource(id = R.color.orange)
                                    else -> colorResource(id = R.color.pink)
                                }
                            ),
                        )
                    }
                }
                // The bottom edge is linked to the bar's bottom edge, so the pointers sit over the
                // bar rather than below it. The padding matches the bar so the slots line up.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                        .constrainAs(scaleRef) { bottom.linkTo(progressBarRef.bottom) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The 0F fallback is never drawn, because the pointer block below also
                    // requires a non-empty history.
                    val temp: Float = if (historyList.isNotEmpty()) {
                        historyList.last().temp
                    } else 0F
                    // Pointer under the scale segment that holds the last reading
                    if (historyList.isNotEmpty()) {
                        // Each slot holds either the pointer or an empty Box of equal weight, so
                        // the pointer lands over the matching segment. For example, 38.5 fails the
                        // first two tests, passes 38 < t ≤ 39 and fills slot three. Only this
                        // first slot blurs its pointer.
                        if (temp <= 37.2f) Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1F)
                                .blur(1.dp),
                            colorFilter = ColorFilter.tint(
                                color = colorResource(id = R.color.gray)
                            )
                        )
                        else Box(modifier = Modifier.weight(1F))

                        // Covers (37.2, 38.0], starting exactly where the first range ends.
                        if (temp > 37.2f && temp <= 38.0) Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier.weight(1F),
                            colorFilter = ColorFilter.tint(
                                color = colorResource(id = R.color.gray)
                            )
                        )
                        else Box(modifier = Modifier.weight(1F))

                        if (temp > 38 && temp <= 39) Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier.weight(1F),
                            colorFilter = ColorFilter.tint(
                                color = colorResource(id = R.color.gray)
                            )
                        )
                        else Box(modifier = Modifier.weight(1F))

                        // The four ranges meet end to end without overlap, so a numeric reading
                        // matches one slot.
                        if (temp > 39) Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier.weight(1F),
                            colorFilter = ColorFilter.tint(
                                color = colorResource(id = R.color.gray)
                            )
                        )
                        else Box(modifier = Modifier.weight(1F))
                    }
                }
            }
            // Only a changed helper hash triggers the callback. SideEffect defers it until the
            // composition is applied, not while composing.
            if (scope.helpersHashCode != helpersHashCode) {
                SideEffect(onHelpersChanged)
            }
        }
    }
}

// The enclosing ConstraintLayout remeasures by itself when the helpers change.
@Composable
fun measureCompletedConstraints(scope: ConstraintLayoutScope, activity: MainActivity) =
    MeasureCompletedContent(remember { mutableStateOf(Unit, neverEqualPolicy()) }, scope, {}, activity)()
