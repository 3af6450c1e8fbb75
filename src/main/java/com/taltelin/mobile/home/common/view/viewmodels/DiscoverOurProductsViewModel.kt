/*
 * Holds the discover carousel's current state and a header snapshot of store and modality. It also
 * maps a modality to its header string and sends navigation analytics.
 */
package com.taltelin.mobile.home.common.view.viewmodels

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.taltelin.analytics.BehavioralAnalytics
import com.taltelin.mobile.R
import com.taltelin.mobile.home.common.view.domain.DiscoverOurProductState
import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.modality.data.LAFSelectors
import com.taltelin.mobile.modality.utils.activeModalityType
import com.taltelin.mobile.store.model.StoreId
import javax.inject.Inject

class DiscoverOurProductsViewModel @Inject constructor(
    lafSelectors: LAFSelectors,
    private val bannerAnalytics: BehavioralAnalytics
) : ViewModel() {
    data class LafHeader(val storeId: StoreId?, val modalityType: ModalityType?)

    /**
     * Starts at LOADING until the view reports a page through onViewChanged.
     */
    private val mutableStateLiveData = MutableLiveData(DiscoverOurProductState.LOADING)
    val stateLiveData: LiveData<DiscoverOurProductState> = mutableStateLiveData

    /**
     * Read once at construction. activeModalityType throws if the modality setting is missing or
     * is not a ModalityType name.
     */
    val lafHeaderUpdatedLiveData: LiveData<LafHeader> =
        MutableLiveData(LafHeader(lafSelectors.storeId(), lafSelectors.activeModalityType))

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun onViewChanged(item: DiscoverOurProductState) {
        mutableStateLiveData.value = item
    }

    @StringRes
    fun getHeaderResForModality(modalityType: ModalityType?): Int = when (modalityType) {
        ModalityType.IN_STORE -> R.string.discover_header_in_store
        ModalityType.PICKUP -> R.string.discover_header_pickup
        ModalityType.DELIVERY -> R.string.discover_header_delivery
        null -> R.string.discover_header
    }

    /**
     * A null url is sent as is, inside the map.
     */
    fun sendStartNavigateScenario(usageContext: String, url: String?) {
        bannerAnalytics.sendScenario(mapOf("scenario" to "start navigate", "usageContext" to usageContext, "url" to url))
    }
}
