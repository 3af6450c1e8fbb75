/*
 * A sealed set of weekly ad analytics events, so handlers can switch over the two kinds
 * exhaustively. A product view carries the same view in two forms: the usage-analytics component
 * and product records, and the analytics definitions' WeeklyAd and product payloads.
 */
package com.taltelin.mobile.circular.analytics

import com.taltelin.analytics.definitions.ViewProductProduct
import com.taltelin.analytics.definitions.ViewProductSearch
import com.taltelin.analytics.definitions.WeeklyAd
import com.taltelin.analytics.scenarios.SelectAd
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.ProductValueBuilder
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.ViewProductComponent

sealed class WeeklyAdEvent {
    /**
     * The search may be null, and the component is a plain string rather than one of the component
     * enums.
     */
    data class ViewProductEvent(
        val contextPageName: AnalyticsPageName,
        val component: String,
        val viewProductComponent: ViewProductComponent,
        val viewProductAd: WeeklyAd,
        val viewProductProductWeeklyAd: List<ProductValueBuilder.ViewProductProduct>,
        val productData: List<ViewProductProduct>,
        val viewProductSearch: ViewProductSearch?
    ) : WeeklyAdEvent()

    /**
     * Records which ad was selected by its position, id and name, under a SelectAd component
     * label.
     */
    data class SelectAdEvent(
        val currentPage: AnalyticsPageName,
        val selectAdComponentName: SelectAd.ComponentName,
        val selectAdPosition: Int,
        val selectAdWeeklyAdId: String,
        val selectAdWeeklyAdName: String
    ) : WeeklyAdEvent()
}
