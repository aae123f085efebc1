/*
 * Lists stored measurements newest first in a lazy column, each row showing the temperature, a
 * tinted calendar icon and the formatted time. Tapping any row, when voice is enabled, speaks the
 * entry of Current.historyList at the pointer, not the tapped row, then moves the pointer back by
 * one. The value -1 in the pointer means the next tap starts again from the newest end.
 * historyContent constructs the class and calls its ColumnScope-receiver invoke, so it can be used
 * inside a Column.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.garvimex.blind_thermometer.R
import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.utils.DateTimeUtil
import com.garvimex.blind_thermometer.utils.SpeechUtil

/**
 * The pointer is the caller's remembered state, so the speech position outlives recomposition and
 * is shared with the caller.
 */
class HistoryColumnContent(
    private val ptr: MutableState<Int>,
    private val activity: MainActivity,
) {
    @Composable
    fun ColumnScope.invoke() {
        LazyColumn(
            modifier = Modifier
                .padding(10.dp)
        ) {
            // The list is sorted again each time this content runs, and entries with equal times
            // keep their original order because sortedByDescending is stable.
            val sorted = Current.historyList.sortedByDescending {
                it.time
            }

            items(sorted.size) { index ->

                val measure = sorted[index]

                Row(
                    modifier = Modifier
                        .padding(top = 5.dp, bottom = 5.dp)
                        .clickable {
                            // Reads the history aloud, stepping back one entry per click
                            if (SpeechUtil.isVoiceEnabled == 1) {
                                // A pointer of -1 restarts at the last index; for example, with
                                // three entries the taps speak indexes 2, 1 and 0, then wrap back
                                // to 2.
                                if (ptr.value == -1 && Current.historyList.isNotEmpty()) {
                                    ptr.value = Current.historyList.size - 1
                                }
                                // The pointer is still -1 only when the history is empty, and then
                                // the tap says nothing.
                                if (ptr.value != -1) {
                                    // The entry is taken from the unsorted history by the pointer,
                                    // and its decimal point is replaced by a spoken word, so 36.6
                                    // is read as "36и6" followed by the degrees word.
                                    SpeechUtil.speak(
                                        DateTimeUtil.fulldate(Current.historyList[ptr.value].time) + " - температура " + Current.historyList[ptr.value].temp.toString()
                                            .replace(
                                                ".", "и"
                                            ) + " градусов"
                                    )
                                    ptr.value = ptr.value - 1
                                }
                            }

                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "${measure.temp} °C",
                        modifier = Modifier.padding(end = 30.dp),
                        fontSize = activity.getDpTextUnit(30)
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_calendar),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(id = R.color.pink))
                    )
                    Text(
                        text = DateTimeUtil.convertFileDate(measure.time)
                    )
                }
                // The divider is left out below any row whose entry equals the first element of
                // the unsorted history. first() cannot throw here, because a row exists only when
                // the list is non-empty.
                if (measure != Current.historyList.first()) {
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding()
                    )
                }


            }
        }
    }
}

@Composable
fun ColumnScope.historyContent(ptr: MutableState<Int>, activity: MainActivity) =
    with(HistoryColumnContent(ptr, activity)) { invoke() }
