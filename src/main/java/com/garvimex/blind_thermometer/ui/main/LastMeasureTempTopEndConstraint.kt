/*
 * Aligns the item's top with temp's top and its start with temp's end, so it sits beside temp,
 * top-aligned, on temp's end side.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LastMeasureTempTopEndConstraint(
    private val temp: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(temp.top)
            start.linkTo(temp.end)
        }
    }

}
