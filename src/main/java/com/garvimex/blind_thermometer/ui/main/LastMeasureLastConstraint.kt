/*
 * Centers the item horizontally between the parent's start and end, and places its top directly
 * under the bottom of last.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LastMeasureLastConstraint(
    private val last: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(last.bottom)
        }
    }

}
