/*
 * Builds a new JSON object on each access, with the item's circularItemId as id, its circularId
 * and its title.
 */
package com.taltelin.mobile.shoppinglist.extensions

import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import org.json.JSONObject

val WeeklyAdItem.shoppingListProjection: JSONObject
    get() = JSONObject().put("id", circularItemId).put("circularId", circularId).put("title", title)
