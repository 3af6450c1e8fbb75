/*
 * Helpers that move weekly ad data through WeeklyAdCircularsViewModel. They load circulars for a
 * store, turn item lists into counts and sections, track which items are on the shopping list, and
 * apply add or quantity changes. Loads use postValue, so they may run off the main thread.
 * SearchOpenFunction sets a LiveData value directly and so must run on the main thread. The
 * functions at the end build plain maps for the analytics loggers.
 */
package com.taltelin.mobile.circular.vm

import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.taltelin.analytics.values.AppPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.circular.model.WeeklyAdAdapterSection
import com.taltelin.mobile.productcatalog.addproduct.usecase.ItemAction
import com.taltelin.mobile.shoppinglist.extensions.shoppingListProjection
import com.taltelin.mobile.store.model.StoreDetails
import com.taltelin.mobile.store.model.StoreId
import com.taltelin.mobile.weeklyads.circular.model.ShoppingListWeeklyAdItem
import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * A null store id returns without posting, so observers keep their previous value; force is passed
 * straight to the repository.
 */
internal suspend fun WeeklyAdCircularsViewModel.fetchWeeklyAds(storeId: StoreId?, force: Boolean) {
    storeId ?: return
    mutableWeeklyAdLiveData.postValue(weeklyAdCircularsRepo.getWeeklyAds(storeId, force))
}

/**
 * Hands every emitted item list, null included, to the view model's count lookup.
 */
internal class WeeklyAdItemsCollector(private val viewModel: WeeklyAdCircularsViewModel) : FlowCollector<List<WeeklyAdItem?>?> {
    override suspend fun emit(value: List<WeeklyAdItem?>?) {
        viewModel.getWeeklyAdItemsWithCounts(value)
    }
}

/** With search closed, the sections of all items; with search open, those for the search term. */
internal class SearchOpenFunction(
    private val viewModel: WeeklyAdCircularsViewModel,
    private val items: List<ShoppingListWeeklyAdItem?>?
) : (Boolean?) -> LiveData<List<WeeklyAdAdapterSection?>?> {
    /**
     * Stores the items in the shared filter service before either branch, so a later filterByTerm
     * works on this list. A null searchOpen counts as closed and gets a new one-off LiveData. When
     * open, the view model's shared filtered LiveData is updated with the current searchTerm and
     * returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(searchOpen: Boolean?): LiveData<List<WeeklyAdAdapterSection?>?> {
        val filterService = viewModel.weeklyAdFilterService
        filterService.items = items.orEmpty()
        if (searchOpen != true) return MutableLiveData(filterService.sections(items))
        viewModel.mutableFilteredWeeklyAdItemsLiveData.value = filterService.filterByTerm(viewModel.searchTerm)
        return viewModel.mutableFilteredWeeklyAdItemsLiveData as LiveData<List<WeeklyAdAdapterSection?>?>
    }
}

/**
 * Posts the circular item ids of items with a quantity above zero. Null items are skipped, and a
 * null list posts an empty list; quantities 2, 0 and 1 give two ids.
 */
internal fun WeeklyAdCircularsViewModel.fetchItemIdsInShoppingList(items: List<ShoppingListWeeklyAdItem?>?) {
    mutableItemIdsInShoppingListLiveData.postValue(
        items.orEmpty().filterNotNull().filter { it.quantity > 0 }.map { it.item.circularItemId }
    )
}

/**
 * Does nothing when there is no store id or the store has no circulars. Otherwise it sets the
 * chosen circular as current before loading that circular's items with counts.
 */
internal suspend fun WeeklyAdCircularsViewModel.fetchWeeklyAdItemsForPrimaryCircular(storeId: StoreId?) {
    storeId ?: return
    val weeklyAds = weeklyAdCircularsRepo.getWeeklyAds(storeId, false).filterNotNull()
    // Takes the first circular flagged primary, or failing that the first circular in the list.
    val primary = weeklyAds.firstOrNull { it.primary } ?: weeklyAds.firstOrNull() ?: return
    setCurrentWeeklyAd(primary)
    getWeeklyAdItemsWithCounts(primary.circularId, storeId)
}

/**
 * Either adds the item or changes its quantity, then reloads the current circular's counts so list
 * state matches the change.
 */
internal suspend fun WeeklyAdCircularsViewModel.performWeeklyAdItemAction(
    itemAction: ItemAction, item: WeeklyAdItem, position: Int,
    pageName: AnalyticsPageName, appPageName: AppPageName, qtyOnList: Int
) {
    // Only ADD on an item not yet on the list takes the full add path, which also gets the current
    // searchTerm. join waits for that add to finish before counts reload. Every other case sets
    // the quantity to itemAction.next(qtyOnList).
    if (itemAction == ItemAction.ADD && qtyOnList == 0) {
        addWeeklyAdItemToList(item, position, pageName, appPageName, searchTerm).join()
    } else {
        shoppingListItemActionHelper.setQuantity(item.shoppingListProjection, itemAction.next(qtyOnList))
    }
    reloadCurrentWeeklyAdDataCounts()
}

/**
 * Formats as "address, city, state zip"; null details give null, not an empty string.
 */
internal class StoreAddressMapper : (StoreDetails?) -> String? {
    override fun invoke(storeDetails: StoreDetails?) =
        storeDetails?.run { "$address, $city, $state $zip" }
}

/**
 * The keys and string values in these maps are the labels each scenario is sent with.
 */
internal fun shopNowScenario(item: WeeklyAdItem) = mapOf("scenario" to "shop now", "item" to item.circularItemId)

/**
 * The search term is included only while search is open; otherwise that value is null.
 */
internal fun addToListScenario(item: WeeklyAdItem, viewModel: WeeklyAdCircularsViewModel) =
    mapOf("scenario" to "add to list", "item" to item.circularItemId, "searchTerm" to viewModel.searchTerm.takeIf { viewModel.searchOpen })

/**
 * The result count is the number of highlight rectangles, so three matches give 3.
 */
internal fun printViewSearchScenario(highlights: List<RectF>, query: String) =
    mapOf("scenario" to "print view search", "query" to query, "resultCount" to highlights.size)

internal fun printViewStartNavigateScenario(usageContext: String, itemUrl: String) =
    mapOf("scenario" to "start navigate", "usageContext" to usageContext, "url" to itemUrl)
