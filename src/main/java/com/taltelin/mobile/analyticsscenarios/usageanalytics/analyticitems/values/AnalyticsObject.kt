/*
 * Value enums for a weekly ad's display mode and a predictive search option kind.
 */
package com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.values

object AnalyticsObject {
    enum class WeeklyAdView { ListView, PrintView }
    enum class PredictiveOptionType { Autocomplete }
}
