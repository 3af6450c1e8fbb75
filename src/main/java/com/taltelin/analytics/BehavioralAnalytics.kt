/*
 * Scenario maps may hold null values, and the whole map is logged as its toString text at info
 * level.
 */
package com.taltelin.analytics

import android.util.Log

/** Stand-in for the behavioral analytics service: each scenario it is given goes to the log. */
class BehavioralAnalytics {
    fun sendScenario(scenario: Map<String, Any?>) {
        Log.i("BehavioralAnalytics", scenario.toString())
    }
}
