/*
 * These classes are plain data holders for analytics payloads. They cover the product in an
 * add-to-list or a product view, a weekly ad reference with its list or print view, and a product
 * search. Each nested enum gives the fixed values those payloads accept.
 */
package com.taltelin.analytics.definitions

data class AddToListProduct(
    val listInput: ListInput,
    val taxonomyCategoryIds: List<String>,
    val taxonomyCategoryTitles: List<String>,
    val productName: String,
    val upc: String,
    val qtyPurchased: Double?
) {
    enum class ListInput { WeeklyAd }
}

data class ViewProductProduct(
    val taxonomyCategoryIds: List<String>,
    val taxonomyCategoryTitles: List<String>,
    val productName: String,
    val listInput: Boolean
)

data class WeeklyAd(val weeklyAdId: String, val weeklyAdItemId: String, val weeklyAdView: WeeklyAdView) {
    enum class WeeklyAdView { ListView, PrintView }
}

/**
 * The result count may be null here, unlike the required count in InternalSearchScenario.
 */
data class ViewProductSearch(val searchTerms: String, val searchType: SearchType, val searchResultCount: Int?) {
    enum class SearchType { FilterItems }
}
