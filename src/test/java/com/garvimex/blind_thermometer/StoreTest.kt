/*
 * Goes through MainActivity's viewModel. Three readings are added out of order by their second
 * argument and read back ascending by it (1 000, 2 000, 3 000 give 36.6, 37.5, 38.1). Deleting
 * then empties Current.historyList.
 */
package com.garvimex.blind_thermometer

import com.garvimex.blind_thermometer.global.Current
import com.garvimex.blind_thermometer.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @Test
    fun readingsComeBackOldestFirstAndDeleteRemovesAll() {
        val viewModel = Robolectric.buildActivity(MainActivity::class.java).setup().get().viewModel
        viewModel.addMeasure(37.5f, 2_000)
        viewModel.addMeasure(36.6f, 1_000)
        viewModel.addMeasure(38.1f, 3_000)
        // The result is checked through the shared Current.historyList that this call fills, not
        // through a return value.
        viewModel.getAllMeasures()
        assertEquals(listOf(36.6f, 37.5f, 38.1f), Current.historyList.map { it.temp })
        viewModel.deleteAllMeasures()
        assertTrue(Current.historyList.isEmpty())
    }
}
