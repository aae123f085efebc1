/*
 * A stateless singleton that centers the item horizontally in its parent and sets no vertical
 * constraint.
 */
package com.garvimex.blind_thermometer.ui.main

import androidx.constraintlayout.compose.ConstrainScope

internal object LastMeasureParentConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }

}
