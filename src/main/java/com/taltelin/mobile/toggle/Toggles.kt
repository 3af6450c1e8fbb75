/*
 * Reads a feature toggle by its enum name, such as "RecentItemsOnHome", afresh on every get, so a
 * configuration change shows on the next call.
 */
package com.taltelin.mobile.toggle

import com.taltelin.mobile.configuration.ConfigurationComponent
import javax.inject.Inject

enum class Toggle { RecentItemsOnHome }

class Toggles @Inject constructor(private val configurationComponent: ConfigurationComponent) {
    class State(val isEnabled: Boolean)

    fun get(toggle: Toggle) = State(configurationComponent.isToggleEnabled(toggle.name))
}
