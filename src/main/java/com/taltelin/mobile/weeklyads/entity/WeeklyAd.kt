/*
 * Weekly ad and ad item records parsed from backend JSON. Ids and text fields are required, while
 * a missing primary reads as false.
 */
package com.taltelin.mobile.weeklyads.entity

import org.json.JSONObject

data class WeeklyAd(val circularId: Long, val title: String, val flyerId: Long, val primary: Boolean) {
    constructor(json: JSONObject) : this(
        json.getLong("circularId"), json.getString("title"), json.getLong("flyerId"), json.optBoolean("primary")
    )
}

data class WeeklyAdItem(
    val circularId: Long,
    val circularItemId: Long,
    val title: String,
    val categoryId: Long,
    val categoryName: String,
    val upcs: List<String>?
) {
    /**
     * A missing upcs array gives null and an empty one gives an empty list; ["1","2"] gives
     * ["1","2"].
     */
    constructor(json: JSONObject) : this(
        json.getLong("circularId"), json.getLong("circularItemId"), json.getString("title"),
        json.getLong("categoryId"), json.getString("categoryName"),
        json.optJSONArray("upcs")?.let { upcs -> (0 until upcs.length()).map { upcs.getString(it) } }
    )
}
