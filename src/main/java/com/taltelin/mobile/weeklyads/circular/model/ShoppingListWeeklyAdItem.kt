/*
 * Pairs a weekly ad item with a quantity, compared by value.
 */
package com.taltelin.mobile.weeklyads.circular.model

import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem

data class ShoppingListWeeklyAdItem(val item: WeeklyAdItem, val quantity: Int)
