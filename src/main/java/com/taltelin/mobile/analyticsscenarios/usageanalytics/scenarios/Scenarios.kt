/*
 * Usage-analytics scenario shapes for weekly ad add-to-list, app start, internal search and
 * product views. Sealed classes model the variants a field may take, so a when over them must
 * cover each subtype. The data classes pair those variants with a page name from
 * AnalyticsPageName. For example, a ViewProductScenario nests a component holding the ad reference
 * and optional search, plus the list of viewed products.
 */
package com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios

import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.values.AnalyticsObject
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.ProductValueBuilder

enum class AddToListComponentName { WeeklyAd, WeeklyAdDetails, WeeklyAdSearch }

enum class AddToListEvent { AddToList }

/**
 * The view mode is nullable, so an add may be recorded without saying whether the ad was in list
 * or print view.
 */
sealed class AddToListWeeklyAd {
    data class IsFromWeeklyAd(
        val weeklyAdId: String,
        val weeklyAdItemId: String,
        val weeklyAdViewEnum: AnalyticsObject.WeeklyAdView?
    ) : AddToListWeeklyAd()
}

data class InitAppScenario(val contextPageName: AnalyticsPageName)

sealed class InternalSearchComponent {
    data class WeeklyAdSearch(val position: Int) : InternalSearchComponent()
}

enum class InternalSearchUsage { Search }

enum class InternalSearchType { Natural }

/**
 * The suggestion may be null, while the result count, keywords and search type are always
 * required.
 */
data class InternalSearchScenario(
    val internalSearchComponent: InternalSearchComponent,
    val internalSearchUsage: InternalSearchUsage,
    val contextPageName: AnalyticsPageName,
    val internalSearchResultCount: Int,
    val internalSearchKeywords: String,
    val internalSearchSuggestion: String?,
    val searchTypes: InternalSearchType
)

data class ViewProductAd(
    val circularId: String,
    val circularItemId: String,
    val viewProductAdView: AnalyticsObject.WeeklyAdView
)

/**
 * Natural searches carry only the typed terms. Predictive ones also carry the chosen suggestion
 * and its option type.
 */
sealed class ViewProductSearchType {
    data class Natural(val searchTerms: String) : ViewProductSearchType()
    data class Predictive(
        val searchTerms: String,
        val predictiveTerm: String,
        val predictiveOptionType: AnalyticsObject.PredictiveOptionType
    ) : ViewProductSearchType()
}

data class ViewProductSearch(val searchId: String, val searchKeywords: ViewProductSearchType)

/**
 * In the search component the list position and search are required. In the plain weekly ad
 * component both are nullable, so an event may leave them out.
 */
sealed class ViewProductComponent {
    data class WeeklyAdSearch(
        val viewProductAd: ViewProductAd,
        val viewProductSearch: ViewProductSearch,
        val listPosition: Int
    ) : ViewProductComponent()

    data class WeeklyAd(
        val viewProductAd: ViewProductAd,
        val listPosition: Int?,
        val viewProductSearch: ViewProductSearch?
    ) : ViewProductComponent()
}

data class ViewProductScenario(
    val contextPageName: AnalyticsPageName,
    val viewProductComponent: ViewProductComponent,
    val viewProductProduct: List<ProductValueBuilder.ViewProductProduct>
)
