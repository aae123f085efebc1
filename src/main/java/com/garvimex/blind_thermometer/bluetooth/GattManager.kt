package com.garvimex.blind_thermometer.bluetooth

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected into MainViewModel beside BleClient; the view model talks to the device through the
 * Nordic client and calls nothing of it.
 */
@Singleton
class GattManager @Inject constructor()
