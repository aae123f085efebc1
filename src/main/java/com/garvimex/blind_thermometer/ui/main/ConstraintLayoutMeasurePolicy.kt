/*
 * Measures and places the children of a constraint layout by delegating to the Measurer.
 * performMeasure solves the constraint set against the incoming constraints, layout direction and
 * optimization level, and the placement block then calls performLayout on the same measurables.
 * The two MutableState reads register this measure pass as depending on them, so writing either
 * state causes measurement to run again.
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

class ConstraintLayoutMeasurePolicy(
    val contentTracker: MutableState<Int>,
    val measurer: Measurer,
    val constraintSet: ConstraintSetForInlineDsl,
    val optimizationLevel: Int,
    val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Read only so that measurement observes changes of this state.
        contentTracker.value
        // The solved size becomes this layout's reported width and height.
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            optimizationLevel
        )
        // Read only so that a remeasure request triggers measurement again.
        remeasureRequesterState.value
        return layout(size.width, size.height) {
            // Placement runs after performMeasure on the same measurer and measurables, the order
            // the measurer's layout step relies on.
            with(measurer) { performLayout(measurables) }
        }
    }
}
