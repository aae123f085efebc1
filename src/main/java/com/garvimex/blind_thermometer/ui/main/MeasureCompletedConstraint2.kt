/*
 * Links an element's start and end to the parent's start and end, centring it horizontally.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.constraintlayout.compose.ConstrainScope

internal object MeasureCompletedConstraint2 : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
