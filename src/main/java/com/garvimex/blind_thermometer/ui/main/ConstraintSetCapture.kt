/*
 * Captures the layout's constraint state as RawConstraintSet snapshots, built from a clone of the
 * scope's containerObject. The first snapshot seeds both the start and end states; every later one
 * is sent to the channel. The file-level suppression lets this code reach internal members of the
 * constraint layout library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

internal class ConstraintSetCapture(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val rawConstraintSet = RawConstraintSet(scope.containerObject.clone())
        // The first snapshot fills both states; later ones go to the channel
        if (start.value == null || end.value == null) {
            start.value = rawConstraintSet
            // end receives the same instance as start, so both states begin identical.
            end.value = start.value
        } else {
            // trySend returns without suspending, so this works from a plain non-suspending
            // invoke.
            channel.trySend(rawConstraintSet)
        }
    }
}

/**
 * These casts are unchecked because of erasure, so wrongly typed arguments fail only when the
 * values are later used.
 */
@Suppress("UNCHECKED_CAST")
internal fun lastMeasureSideEffect(
    scope: ConstraintLayoutScope,
    start: MutableState<*>,
    end: MutableState<*>,
    channel: Channel<*>
): () -> Unit = ConstraintSetCapture(
    scope,
    start as MutableState<RawConstraintSet?>,
    end as MutableState<RawConstraintSet?>,
    channel as Channel<RawConstraintSet>
)
