/*
 * Reads store and modality from the settings JSON on each call.
 */
package com.taltelin.mobile.modality.data

import com.taltelin.mobile.configuration.ConfigurationComponent
import com.taltelin.mobile.store.model.StoreId
import javax.inject.Inject

class LAFSelectors @Inject constructor(private val configurationComponent: ConfigurationComponent) {
    /**
     * With no store object the result is null, but a store object missing division or store
     * throws.
     */
    fun storeId(): StoreId? = configurationComponent.settings.optJSONObject("store")?.let {
        StoreId(it.getString("division"), it.getString("store"))
    }

    fun divStore(): String? = storeId()?.toString()

    /**
     * The modality key is required, and getString throws when it is absent.
     */
    fun modality(): String = configurationComponent.settings.getString("modality")
}
