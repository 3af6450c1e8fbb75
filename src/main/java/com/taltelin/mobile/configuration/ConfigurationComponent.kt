/*
 * Wraps the parsed settings JSON and answers toggle and bootstrap lookups by enum name.
 */
package com.taltelin.mobile.configuration

import com.taltelin.mobile.FeatureSet
import com.taltelin.mobile.bootstrap.domain.BootstrapFeatureWrapper
import javax.inject.Inject
import org.json.JSONObject

class ConfigurationComponent @Inject constructor(val settings: JSONObject) {
    fun isFeatureToggleEnabled(toggle: FeatureSet.FeatureToggle) = isToggleEnabled(toggle.name)

    /**
     * The toggles object is required, since getJSONObject throws without it, but a missing toggle
     * reads as false.
     */
    fun isToggleEnabled(name: String) = settings.getJSONObject("toggles").optBoolean(name)

    /**
     * A missing or empty bootstrap value becomes null, while a missing bootstrap object throws.
     */
    fun getBootstrapFeatureValue(feature: BootstrapFeatureWrapper.BootstrapFeature): String? =
        settings.getJSONObject("bootstrap").optString(feature.name).ifEmpty { null }
}
