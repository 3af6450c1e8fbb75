/*
 * Analytics component names, each carrying the lowercase label text sent for it.
 */
package com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.keyvalueitems

enum class ComponentName(val value: String) {
    WeeklyAd("weekly ad"),
    WeeklyAdDetails("weekly ad details"),
    WeeklyAdSearch("weekly ad search")
}
