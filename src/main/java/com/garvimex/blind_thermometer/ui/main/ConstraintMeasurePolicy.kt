/*
 * Measures a constraint-layout container: each pass hands the constraints, layout direction,
 * children and constraint set to the Measurer, then reports the computed size and places the
 * children through that same Measurer. Reading both states inside measure means any later write to
 * them schedules a remeasure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.garvimex.blind_thermometer.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class ConstraintMeasurePolicy(
  private val contentTracker: MutableState<Unit>,
  private val measurer: Measurer,
  private val constraintSet: ConstraintSetForInlineDsl,
  private val optimizationLevel: Int,
  private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints
  ): MeasureResult {
    // Read the states so that their changes trigger a remeasure
    contentTracker.value
    val measureIntSize = measurer.performMeasure(
      constraints = constraints,
      layoutDirection = layoutDirection,
      constraintSet = constraintSet,
      measurables = measurables,
      optimizationLevel = optimizationLevel
    )

    // RemeasureRequest flips this flag, so reading it here lets that request force a new pass even
    // when the incoming constraints are unchanged.
    remeasureRequesterState.value

    // Report the measured size and place the children.
    return layout(
      width = measureIntSize.width,
      height = measureIntSize.height,
      placementBlock = LayoutPlacementBlock(measurer, measurables)
    )
  }
}
