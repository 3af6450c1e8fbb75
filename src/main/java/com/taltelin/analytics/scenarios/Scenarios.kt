/*
 * These enum names serve as fixed scenario and component labels in analytics events.
 */
package com.taltelin.analytics.scenarios

object AddToList {
    enum class ScenarioName { AddToList }
}

object SelectAd {
    enum class ComponentName { WeeklyAd }
}
