/*
 * One titled group of weekly ad items; WeeklyAdFilterService builds these from each item's
 * category name.
 */
package com.taltelin.mobile.circular.model

import com.taltelin.mobile.weeklyads.circular.model.ShoppingListWeeklyAdItem

data class WeeklyAdAdapterSection(val title: String, val items: List<ShoppingListWeeklyAdItem>)
