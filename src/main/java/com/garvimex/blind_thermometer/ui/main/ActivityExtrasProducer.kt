package com.garvimex.blind_thermometer.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies [CreationExtras] for the `viewModels()` delegate: those from [extrasProducer] if it
 * gives any, otherwise the activity's defaults.
 */
class ActivityExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) :
    Function0<CreationExtras> {
    /**
     * A producer that is present always wins. The activity's defaults apply only when no producer
     * was given.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
