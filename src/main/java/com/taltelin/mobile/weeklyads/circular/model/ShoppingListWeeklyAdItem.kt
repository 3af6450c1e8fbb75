package com.taltelin.mobile.weeklyads.circular.model

import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem

/** A weekly ad item with its quantity on the shopping list. */
data class ShoppingListWeeklyAdItem(val item: WeeklyAdItem, val quantity: Int)
