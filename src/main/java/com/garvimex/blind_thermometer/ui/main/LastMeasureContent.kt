/*
 * Draws a last-measurement screen inside a ConstraintLayout: a centred title, the newest
 * temperature from Current.historyList in large text with a °C mark beside it, a four-colour scale
 * bar, and a pointer row that marks the band the reading falls in. Each time the object is
 * invoked, it writes contentTracker and marks compositionSource as Content if it is still Unknown.
 * It then declares every constrained child through the given scope and finally registers a side
 * effect built from scope, start, end and channel. With an empty history, the temperature and unit
 * texts are blank and the pointer row has no children.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.global.Current

import kotlinx.coroutines.channels.Channel

class LastMeasureContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<*>,
    private val start: MutableState<*>,
    private val end: MutableState<*>,
    private val activity: MainActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        // The source is set only while it is still Unknown, so a value already set elsewhere is
        // kept.
        if (compositionSource.value == CompositionSource.Unknown) compositionSource.value =
            CompositionSource.Content
        with(scope) {
            // Seven references are created, and the third and fifth positions are discarded, so
            // those two are never constrained.
            val (
                temperatureRef,
                measureUnit,
                _,
                barRef,
                _,
                scaleRef,
                titleRef
            ) = createRefs()
            val barModifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .constrainAs(barRef) {
                    // Inside constrainAs, start and end resolve to the ConstrainScope anchors,
                    // which shadow the class fields of the same names. Here both horizontal edges
                    // of the bar are tied to the temperature text's start anchor.
                    start.linkTo(temperatureRef.start)
                    end.linkTo(temperatureRef.start)
                }

            // Four equally weighted segments split the padded width into quarters, coloured green,
            // yellow, orange and pink from left to right.
            Row(
                modifier = barModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ind_left),
                    contentDescription = null,
                    modifier = Modifier.weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(R.color.green))
                )
                Image(
                    painter = painterResource(id = R.drawable.ind_mid),
                    contentDescription = null,
                    modifier = Modifier.weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(R.color.yellow))
                )
                Image(
                    painter = painterResource(id = R.drawable.ind_mid),
                    contentDescription = null,
                    modifier = Modifier.weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(R.color.orange))
                )
                Image(
                    painter = painterResource(id = R.drawable.ind_right),
                    contentDescription = null,
                    modifier = Modifier.weight(1f),
                    colorFilter = ColorFilter.tint(colorResource(R.color.pink))
                )
            }
            val indicatorModifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .constrainAs(scaleRef) {
                    // The pointer row uses the same fillMaxWidth and 20.dp padding as the bar and
                    // is anchored to the bar's start, so its four weight-1 slots line up with the
                    // four coloured segments.
                    start.linkTo(barRef.start)
                    end.linkTo(barRef.start)
                }
            Row(
                modifier = indicatorModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The 0f fallback never reaches a pointer, because the slots are only drawn inside
                // the isNotEmpty check below.
                val temp =
                    if (Current.historyList.isEmpty()) 0f else Current.historyList.last().temp

                // The pointer sits over the scale segment of the last temperature; other segments stay empty
                if (Current.historyList.isNotEmpty()) {
                    // The four ranges do not overlap, so exactly one slot gets the pointer and the
                    // other three become empty weighted Boxes that keep it in position. For 38.5,
                    // only the third slot shows the pointer.
                    when {
                        // Only this first band's pointer has a 1.dp blur, and upper bounds are
                        // inclusive, so exactly 37.2 lands here.
                        temp <= 37.2f -> Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1f)
                                .blur(1.dp),
                            colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                        )
                        else -> Box(modifier = Modifier.weight(1f))
                    }
                    when {
                        // The lower bound is exclusive and the upper bound inclusive, so 37.2
                        // falls in the previous band and 38.0 falls in this one.
                        temp > 37.2f && temp <= 38.0f -> Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier.weight(1f),
                            colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                        )
                        else -> Box(modifier = Modifier.weight(1f))
                    }
                    when {
                        temp > 38.0f && temp <= 39.0f -> Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier.weight(1f),
                            colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                        )
                        else -> Box(modifier = Modifier.weight(1f))
                    }
                    when {
                        // Any reading above 39.0, with no upper limit, goes to the rightmost slot.
                        temp > 39.0f -> Image(
                            painter = painterResource(id = R.drawable.pointer),
                            contentDescription = null,
                            modifier = Modifier.weight(1f),
                            colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                        )
                        else -> Box(modifier = Modifier.weight(1f))
                    }
                }
            }
            val temperatureModifier = Modifier.constrainAs(temperatureRef) {
                // The temperature sits directly under the title and is centred between the
                // parent's left and right edges.
                top.linkTo(titleRef.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            // Float.toString shows the reading as stored, so 36.6f shows as 36.6 and 37f as 37.0,
            // and the size is converted from dp through the activity's dpToSp.
            Text(
                text = if (Current.historyList.isEmpty()) "" else Current.historyList.last().temp.toString(),
                modifier = temperatureModifier,
                color = colorResource(R.color.black),
                fontSize = with(activity) { 120.dp.dpToSp() }
            )
            val lastMeasureModifier = Modifier
                .padding(top = 20.dp)
                .constrainAs(titleRef) {
                    // Linking all four edges to the parent centres the title both vertically and
                    // horizontally.
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
            Text(
                text = "Последнее измерение",
                modifier = lastMeasureModifier,
                fontSize = with(activity) { 26.dp.dpToSp() }
            )
            val degreeModifier = Modifier.constrainAs(measureUnit) {
                // The unit's top lines up with the temperature's top and it starts at the
                // temperature's end, so it sits raised beside the number.
                top.linkTo(temperatureRef.top)
                start.linkTo(temperatureRef.end)
            }
            Text(
                text = if (Current.historyList.isEmpty()) "" else "°C",
                modifier = degreeModifier,
                color = colorResource(R.color.black),
                fontSize = with(activity) { 40.dp.dpToSp() }
            )
        }
        // The callback is rebuilt only when scope or channel changes, since start and end are not
        // part of the key, and SideEffect runs it after every successful composition of this
        // content.
        val sideEffect = remember(scope, channel) {
            lastMeasureSideEffect(scope, start, end, channel)
        }
        SideEffect(sideEffect)
    }
}
