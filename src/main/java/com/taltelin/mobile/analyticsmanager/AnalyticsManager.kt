/*
 * Accepts any object; what is logged is whatever its toString returns, such as a map's entries.
 */
package com.taltelin.mobile.analyticsmanager

import android.util.Log

/** Stand-in for the analytics service: each scenario it is given goes to the log. */
class AnalyticsManager {
    fun sendScenarioAnalytics(scenario: Any) {
        Log.i("AnalyticsManager", scenario.toString())
    }
}
