/*
 * Feature toggle names, which ConfigurationComponent looks up by enum name.
 */
package com.taltelin.mobile

object FeatureSet {
    enum class FeatureToggle { FEATURE_TOGGLE_WEEKLY_ADS_QUALIFYING_PRODUCTS }
}
