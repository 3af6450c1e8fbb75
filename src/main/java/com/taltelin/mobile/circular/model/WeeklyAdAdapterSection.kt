package com.taltelin.mobile.circular.model

import com.taltelin.mobile.weeklyads.circular.model.ShoppingListWeeklyAdItem

/** The items of one category, as the weekly ad list shows them. */
data class WeeklyAdAdapterSection(val title: String, val items: List<ShoppingListWeeklyAdItem>)
