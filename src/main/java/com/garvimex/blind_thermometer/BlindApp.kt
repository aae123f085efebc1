/*
 * Application entry point that turns on Crashlytics crash reporting at startup and publishes the
 * application context through a static field, for code that has no injected context.
 */
package com.garvimex.blind_thermometer

import android.app.Application
import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class BlindApp: Hilt_BlindApp() {

    companion object {
        /**
         * Unset until onCreate runs, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context : Context
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        context = applicationContext // TODO сделать лучше
    }
}
