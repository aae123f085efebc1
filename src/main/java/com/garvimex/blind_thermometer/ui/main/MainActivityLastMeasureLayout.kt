/*
 * Draws a "last measurement" panel inside an existing ConstraintLayout scope: a title, the newest
 * temperature from Current.historyList with a unit label, a four-colour zone bar, and a row of
 * pointer slots that marks the zone of that reading. The invoke method first touches a tracker
 * state, saves the scope's helper hash and resets the scope. It then creates refs and constrains
 * every child against them. At the end it compares the hash and, if it differs, schedules the
 * change callback to run after composition.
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
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.global.Current

/**
 * Bundles what one composition pass needs; lastMeasureConstraints builds a fresh instance each
 * time, and only the remembered tracker state carries over between passes.
 */
class MainActivityLastMeasureLayout(
    private val contentTracker: MutableState<Any?>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val activity: MainActivity
) {
    /**
     * Must run inside the content of the ConstraintLayout that owns scope, because it resets that
     * scope and adds its own refs to it.
     */
    @Composable
    operator fun invoke() {
        // With the neverEqualPolicy supplied by lastMeasureConstraints, this write counts as a
        // change on every call even though the value is always Unit.
        contentTracker.value = Unit
        // The hash is read before reset so that it can be compared against the helpers rebuilt
        // below; reading it after reset would compare against a cleared scope.
        val helpersHashCode = scope.helpersHashCode
        scope.reset()
        with(scope) {
            // Refs are destructured by position. The vertical chain runs title, then lastTemp,
            // then bar, and hands sits directly above bar.
            val (lastTemp, unit, _, bar, _, hands, title) = createRefs()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .constrainAs(bar) {
                        top.linkTo(lastTemp.bottom)
                        end.linkTo(parent.end)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Four equal-weight segments, tinted green, yellow, orange and pink from left to
                // right. Both rows use fillMaxWidth, 20dp padding and weight 1 per slot, so each
                // pointer slot lines up over its segment.
                Image(
                    painter = painterResource(id = R.drawable.ind_left),
                    contentDescription = null,
                    modifier = Modifier
                        .weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.green))
                )
                Image(
                    painter = painterResource(id = R.drawable.ind_mid),
                    contentDescription = null,
                    modifier = Modifier
                        .weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.yellow))
                )
                Image(
                    painter = painterResource(id = R.drawable.ind_mid),
                    contentDescription = null,
                    modifier = Modifier
                        .weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.orange))
                )
                Image(
                    painter = painterResource(id = R.drawable.ind_right),
                    contentDescription = null,
                    modifier = Modifier
                        .weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.pink))
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .constrainAs(hands) {
                        bottom.linkTo(bar.top)
                        end.linkTo(parent.end)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Defaults to 0 only so the variable is initialised; when the history is empty the
                // block below is skipped and no pointer or box is emitted.
                var tempFloat = 0.0f
                if (Current.historyList.isNotEmpty())
                    tempFloat = Current.historyList.last().temp

                // One slot per temperature zone; the pointer is drawn in the zone of the last reading
                if (Current.historyList.isNotEmpty()) {
                    // Zones: up to 37.2, then above 37.2 to 38.0, then above 38.0 to 39.0, then
                    // above 39.0. For example, 38.0 lands in the second slot and 38.5 in the
                    // third. Each slot emits either the pointer or an empty Box of the same
                    // weight, so the pointer keeps its position. For NaN every test fails and only
                    // empty boxes appear.
                    if (tempFloat <= 37.2f) {
                        // Only the lowest-zone pointer is blurred.
                        Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1f)
                                .blur(1.dp),
                            colorFilter = ColorFilter.tint(colorResource(id = R.color.gray))
                        )
                    } else {
                        Box(modifier = Modifier.weight(1f))
                    }
                    // The Float is widened to Double for this comparison; 38.0 and 39.0 are exact
                    // in both types.
                    if (tempFloat > 37.2f && tempFloat <= 38.0) {
                        Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1f),
                            colorFilter = ColorFilter.tint(colorResource(id = R.color.gray))
                        )
                    } else {
                        Box(modifier = Modifier.weight(1f))
                    }
                    if (tempFloat > 38.0 && tempFloat <= 39.0) {
                        Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1f),
                            colorFilter = ColorFilter.tint(colorResource(id = R.color.gray))
                        )
                    } else {
                        Box(modifier = Modifier.weight(1f))
                    }
                    if (tempFloat > 39.0) {
                        Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1f),
                            colorFilter = ColorFilter.tint(colorResource(id = R.color.gray))
                        )
                    } else {
                        Box(modifier = Modifier.weight(1f))
                    }
                }
            }
            // Shows the Float's toString of the newest reading, so 36.6f prints as 36.6. It is
            // empty when there is no history; the size is given in dp and converted through the
            // activity's dpToSp.
            Text(
                text = if (Current.historyList.isEmpty()) "" else Current.historyList.last().temp.toString(),
                modifier = Modifier
                    .constrainAs(lastTemp) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                        // Held between the title's bottom and the parent's bottom, and centred
                        // horizontally.
                        top.linkTo(title.bottom)
                    },
                color = colorResource(id = R.color.black),
                fontSize = with(activity) { 120.dp.dpToSp() }
            )
            // Fixed title text, centred in the parent by tying both pairs of edges. The 20dp top
            // padding shifts it down, and lastTemp hangs below it.
            Text(
                text = "Последнее измерение",
                modifier = Modifier
                    .padding(top = 20.dp)
                    .constrainAs(title) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    },
                fontSize = with(activity) { 26.dp.dpToSp() }
            )
            // Placed at the number's right edge and aligned to its top. It is blanked together
            // with the number when the history is empty.
            Text(
                text = if (Current.historyList.isEmpty()) "" else "°C",
                modifier = Modifier
                    .constrainAs(unit) {
                        start.linkTo(lastTemp.end)
                        top.linkTo(lastTemp.top)
                    },
                color = colorResource(id = R.color.black),
                fontSize = with(activity) { 40.dp.dpToSp() }
            )

            // Notify when the helpers created during this composition differ from the previous ones
            if (scope.helpersHashCode != helpersHashCode) {
                // SideEffect runs the callback only after this composition is applied, not in the
                // middle of building the layout.
                SideEffect(onHelpersChanged)
            }
        }
    }
}

// The enclosing ConstraintLayout remeasures by itself when the helpers change.
@Composable
fun lastMeasureConstraints(scope: ConstraintLayoutScope, activity: MainActivity) =
    MainActivityLastMeasureLayout(remember { mutableStateOf(Unit, neverEqualPolicy()) }, scope, {}, activity)()
