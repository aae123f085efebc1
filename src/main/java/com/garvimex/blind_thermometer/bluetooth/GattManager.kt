package com.garvimex.blind_thermometer.bluetooth

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected into MainViewModel beside BleClient; the view model reaches the device through the
 * Nordic client, so nothing of it is called yet.
 */
@Singleton
class GattManager @Inject constructor()
