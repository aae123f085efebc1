/*
 * Callback that requests a new measure pass of the constraint layout and flags its constraint set
 * as dirty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class RemeasureRequest(
  private val remeasureRequesterState: MutableState<Boolean>,
  private val constraintSet: ConstraintSetForInlineDsl
) : Function0<Unit> {

  override fun invoke() {
    // Toggling instead of assigning true guarantees the value changes on every call, so each
    // request invalidates the measure pass that reads this state.
    remeasureRequesterState.value = !remeasureRequesterState.value

    // Mark the ConstraintSet dirty
    constraintSet.knownDirty = true
  }
}
