/*
 * Reads weekly ads and their items from the backend by store. Only the ad list is cached, in
 * memory per repo instance and keyed by StoreId, while item and flyer lookups always make a
 * request.
 */
package com.taltelin.mobile.weeklyads.repo

import com.taltelin.mobile.store.model.StoreId
import com.taltelin.mobile.util.Backend
import com.taltelin.mobile.util.objects
import com.taltelin.mobile.weeklyads.entity.WeeklyAd
import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import javax.inject.Inject
import org.json.JSONArray

class WeeklyAdCircularsRepo @Inject constructor(private val backend: Backend) {
    private val weeklyAds = mutableMapOf<StoreId, List<WeeklyAd?>>()

    /**
     * force skips the cached read, but the fresh result still replaces the cache entry. An empty
     * list is cached too, since only a missing entry triggers a fetch.
     */
    suspend fun getWeeklyAds(storeId: StoreId, force: Boolean): List<WeeklyAd?> =
        weeklyAds[storeId].takeUnless { force }
            ?: JSONArray(backend.call("/stores/$storeId/weeklyads")).objects().map(::WeeklyAd)
                .also { weeklyAds[storeId] = it }

    suspend fun getWeeklyAdItems(division: String, store: String, circularId: Long): List<WeeklyAdItem?> =
        items(StoreId(division, store), "circular=$circularId")

    /**
     * The query is "id=5", or "id=5&circular=9" when an ad id is given; no match gives null.
     */
    suspend fun getWeeklyAdItem(storeId: StoreId, weeklyAdId: Long?, itemId: Long): WeeklyAdItem? =
        items(storeId, "id=$itemId" + (weeklyAdId?.let { "&circular=$it" } ?: "")).firstOrNull()

    suspend fun getWeeklyAdFlyer(flyerId: Int, accessToken: String, displayPage: String): JSONArray? =
        JSONArray(backend.call("/flyers/$flyerId?page=$displayPage", token = accessToken))

    private suspend fun items(storeId: StoreId, query: String) =
        JSONArray(backend.call("/stores/$storeId/items?$query")).objects().map(::WeeklyAdItem)
}
