/*
 * A single constraint that aligns the constrained item's top with the top of the ind reference,
 * leaving its horizontal position open.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LastMeasureIndTopConstraint(
    private val ind: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(ind.top)
        }
    }

}
