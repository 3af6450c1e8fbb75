/*
 * Keeps the full weekly ad item list and groups it into category sections. The items must be set
 * before filterByTerm is called, since it filters whatever list is stored.
 */
package com.taltelin.mobile.circular.service.filter

import com.taltelin.mobile.circular.model.WeeklyAdAdapterSection
import com.taltelin.mobile.weeklyads.circular.model.ShoppingListWeeklyAdItem
import javax.inject.Inject

class WeeklyAdFilterService @Inject constructor() {
    class TitleFilter(var param: String? = null)

    val titleFilter = TitleFilter()
    var items: List<ShoppingListWeeklyAdItem?> = listOf()

    fun filterByTerm(term: String?): List<WeeklyAdAdapterSection> {
        titleFilter.param = term
        /**
         * A null term keeps every item. Otherwise, null items and items without a title are
         * dropped, and matching ignores case, so "milk" matches "Whole Milk".
         */
        return sections(items.filter { term == null || it?.item?.title?.contains(term, ignoreCase = true) == true })
    }

    /**
     * Null items are dropped. groupBy keeps categories in first-appearance order and items in
     * input order within each, so sections follow the input.
     */
    fun sections(items: List<ShoppingListWeeklyAdItem?>?): List<WeeklyAdAdapterSection> =
        items.orEmpty().filterNotNull().groupBy { it.item.categoryName }.map { WeeklyAdAdapterSection(it.key, it.value) }
}
