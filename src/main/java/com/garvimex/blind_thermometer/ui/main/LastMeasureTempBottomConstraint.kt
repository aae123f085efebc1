/*
 * Places the constrained item's top at the bottom edge of temp, so it sits just below temp, with
 * no horizontal constraint.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LastMeasureTempBottomConstraint(
    private val temp: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(temp.bottom)
        }
    }

}
