/*
 * One add-to-list analytics event from a weekly ad. It holds usage-analytics fields (component,
 * event, weekly ad origin, associated products) and analytics definition fields (page, scenario,
 * weekly ad, product payloads). It also carries search context: fromSearch and nullable keywords.
 */
package com.taltelin.mobile.favorites.analytics

import com.taltelin.analytics.definitions.AddToListProduct
import com.taltelin.analytics.definitions.WeeklyAd
import com.taltelin.analytics.scenarios.AddToList
import com.taltelin.analytics.values.AppPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.keyvalueitems.ComponentName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.ProductValueBuilder
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.AddToListComponentName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.AddToListEvent
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.AddToListWeeklyAd

/**
 * Its position is a Long, while the position fields in the other event types are Ints.
 */
data class SavingsAddToListEvent(
    val currentComponent: ComponentName,
    val currentPage: AppPageName,
    val scenarioName: AddToList.ScenarioName,
    val contextPageName: AnalyticsPageName,
    val eventName: AddToListEvent,
    val addToListComponent: AddToListComponentName,
    val addToListPosition: Long,
    val weeklyAd: WeeklyAd,
    val addToListWeeklyAd: AddToListWeeklyAd,
    val associatedProducts: List<ProductValueBuilder.AddToListProduct>,
    val productData: List<AddToListProduct>,
    val selectedListIndex: Int,
    val fromSearch: Boolean,
    val searchKeywords: String?
)
