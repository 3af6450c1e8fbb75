/*
 * A sealed interface groups page names by area, so one parameter type accepts home, search or
 * weekly ad pages.
 */
package com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages

sealed interface AnalyticsPageName {
    enum class HomePages : AnalyticsPageName { Home }
    enum class Search : AnalyticsPageName { WeeklyAdSearch }
    enum class WeeklyAd : AnalyticsPageName { WeeklyAdsList, WeeklyAdsDetails, WeeklyAdPrintView }
}
