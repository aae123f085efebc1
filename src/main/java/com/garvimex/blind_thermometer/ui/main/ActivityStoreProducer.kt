package com.garvimex.blind_thermometer.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the activity's [ViewModelStore] for the `viewModels()` delegate.
 */
class ActivityStoreProducer(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    /**
     * Returns the activity's own store, so view models live as long as that store.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
