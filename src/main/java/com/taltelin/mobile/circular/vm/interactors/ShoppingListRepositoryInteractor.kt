/*
 * Pairs weekly ad items with their quantity on the shopping list, fetched from the backend's list
 * items endpoint.
 */
package com.taltelin.mobile.circular.vm.interactors

import com.taltelin.mobile.util.Backend
import com.taltelin.mobile.util.objects
import com.taltelin.mobile.weeklyads.circular.model.ShoppingListWeeklyAdItem
import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import javax.inject.Inject
import org.json.JSONArray

class ShoppingListRepositoryInteractor @Inject constructor(private val backend: Backend) {
    /**
     * A null list returns null without a backend call. Each list entry's id, read with optLong (0
     * when missing), keys its qty, and duplicate ids keep the last one. Items not on the list get
     * 0, and null items stay null in place, so the output has the input's length.
     */
    suspend fun getWeeklyAdItemCounts(items: List<WeeklyAdItem?>?): List<ShoppingListWeeklyAdItem?>? {
        if (items == null) return null
        val quantities = JSONArray(backend.call("/list/items")).objects().associate { it.optLong("id") to it.getInt("qty") }
        return items.map { item -> item?.let { ShoppingListWeeklyAdItem(it, quantities[it.circularItemId] ?: 0) } }
    }
}
