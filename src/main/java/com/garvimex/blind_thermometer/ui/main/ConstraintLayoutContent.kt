/*
 * Builds the thermometer screen inside a ConstraintLayout scope and hands each resulting
 * constraint set on to the start and end states or to a channel. On every composition, invoke sets
 * the composition source to Content if it is still Unknown, then resets the scope and lays out
 * three rows, each linked below the previous one: the latest reading, a four-segment coloured
 * scale, and a pointer row that puts one pointer under the segment matching that reading. After
 * composition a SideEffect snapshots the scope's container. The first snapshot fills both start
 * and end, and later snapshots go into channel. Readings come from Current.historyList, and only
 * its last entry is read.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.global.Current
import kotlinx.coroutines.channels.Channel

/**
 * Every constructor value is used only by invoke. start and end keep their values between calls
 * only as long as the same state objects are passed in each time.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val activity: MainActivity) {

    @Composable
    operator fun invoke() {
        contentTracker.value = Unit // Пометка для изменения

        // Мы проверяем первоначальный источник и если он не определен с самого начала, т.е.
        // Unknown, то переназначаем на источник Content
        if( compositionSource.value == CompositionSource.Unknown )
        {
            compositionSource.value = CompositionSource.Content
        }
        // The scope is reset before createRefs so that the references and constraints from the
        // previous composition are cleared and do not add to the new layout.
        scope.reset()
        // Ссылки на элементы разметки
        val (topRef, centerRef, bottomRef, centerVerticalRef) = scope.createRefs()

        // Тут область с температурой
        if (Current.historyList.isNotEmpty()) {
            // Only the newest reading is shown, printed with Float.toString, so 36.6f appears as
            // "36.6 °C". The size goes through the activity's dpToSp extension, and both branches
            // pin topRef to the parent's top, so the rows below keep the same anchor with or
            // without data.
            Text(text = Current.historyList.last().temp.toString() + " °C",
                modifier = with(scope) {
                    Modifier.constrainAs(topRef) {
                        top.linkTo(parent.top)
                    }
                },
                fontSize = with(activity) { 60.dp.dpToSp() },
                fontWeight = FontWeight.Bold
            )
        } else {
            // Placeholder used while the history is empty. It has the same reference, constraint
            // and font, so the layout does not shift when the first reading arrives.
            Text(text = "-.-°C",
                modifier = with(scope) {
                    Modifier.constrainAs(topRef) {
                        top.linkTo(parent.top)
                    }
                },
                fontSize = with(activity) { 60.dp.dpToSp() },
                fontWeight = FontWeight.Bold
            )
        }

        // Тут область с диаграммой температур
        Row(modifier = with(scope) {
            // Each of the four weight-1 images gets a quarter of the padded width. The pointer row
            // below uses the same padding and weights, so its slots line up with these segments.
            Modifier.fillMaxWidth().padding(20.dp).constrainAs(centerRef) {
                top.linkTo(topRef.bottom)
            }
        }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Segments run green, yellow, orange, pink from left to right, matching the four
            // temperature ranges tested in the pointer row.
            Image(
                modifier = Modifier
                    .weight(1f),
                painter = painterResource(id = R.drawable.ind_left),
                contentDescription = null,
                colorFilter = ColorFilter.tint(colorResource(R.color.green))
            )
            Image(
                modifier = Modifier
                    .weight(1f),
                painter = painterResource(id = R.drawable.ind_mid),
                contentDescription = null,
                colorFilter = ColorFilter.tint(colorResource(R.color.yellow))
            )
            Image(
                modifier = Modifier
                    .weight(1f),
                painter = painterResource(id = R.drawable.ind_mid),
                contentDescription = null,
                colorFilter = ColorFilter.tint(colorResource(R.color.orange))
            )
            Image(
                modifier = Modifier
                    .weight(1f),
                painter = painterResource(id = R.drawable.ind_right),
                contentDescription = null,
                colorFilter = ColorFilter.tint(colorResource(R.color.pink))
            )
        }

        // Тут область с указателем температуры
        Row(modifier = with(scope) {
            Modifier.fillMaxWidth().padding(20.dp).constrainAs(bottomRef) {
                // Linked to the bottom of the scale row, so each pointer sits under its segment.
                top.linkTo(centerRef.bottom)
            }
        }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

            // The 0.0f default is never drawn, because pointer slots are emitted only when the
            // history is non-empty.
            var temp = 0.0f
            if (Current.historyList.isNotEmpty()) {
                temp = Current.historyList.last().temp
            }

            // The four tests split the range into ≤37.2, (37.2, 38.0], (38.0, 39.0] and >39.0, so
            // for a normal reading exactly one slot gets the pointer. Unused slots get empty
            // weighted Boxes that hold their quarter. For example, 38.0 lands in the second slot
            // and 38.5 in the third. A NaN reading fails every test and leaves all four slots
            // empty.
            if (Current.historyList.isNotEmpty()) {
                if (temp <= 37.2f) {
                    // Only this first slot's pointer is blurred by 1 dp.
                    Image(
                        modifier = Modifier
                            .weight(1f)
                            .blur(1.dp),
                        painter = painterResource(id = R.drawable.pointer),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                    )
                } else {
                    Box(modifier = Modifier.weight(1f))
                }

                if (temp > 37.2f && temp <= 38.0f) {
                    Image(
                        modifier = Modifier
                            .weight(1f),
                        painter = painterResource(id = R.drawable.pointer),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                    )
                } else {
                    Box(modifier = Modifier.weight(1f))
                }

                if (temp > 38.0f && temp <= 39.0f) {
                    Image(
                        modifier = Modifier
                            .weight(1f),
                        painter = painterResource(id = R.drawable.pointer),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                    )
                } else {
                    Box(modifier = Modifier.weight(1f))
                }

                if (temp > 39.0f) {
                    Image(
                        modifier = Modifier
                            .weight(1f),
                        painter = painterResource(id = R.drawable.pointer),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray))
                    )
                } else {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }

        // SideEffect runs only after the composition is applied, so the container already holds
        // the constraints declared above. Cloning it keeps the snapshot intact when the next
        // composition calls reset.
        SideEffect {
            // Первая разметка задаёт start и end, последующие отправляются в канал
            val nextConstraint = RawConstraintSet(scope.containerObject.clone())
            if (start.value == null || end.value == null) {
                start.value = nextConstraint
                // Both states hold the same object until a later set arrives through the channel.
                end.value = start.value // start == end
            } else {
                // trySend is used because this block is not a coroutine and cannot suspend, and
                // its result is not checked.
                channel.trySend(nextConstraint)
            }
        }
    }
}
