/*
 * Loads a patient's prescription tracker and exposes it as one LiveData of view states.
 * getRxTrackerItem posts Loading, fetches the pickup or delivery list and keeps the parsed
 * prescriptions and the guest flag. payNow and startDeliveryOrder build checkout data from that
 * kept state, so they follow the last successful load. A failed backend call becomes ShowError,
 * carrying a string resource for the screen to resolve.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui.status

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltelin.mobile.R
import com.taltelin.mobile.configuration.ConfigurationComponent
import com.taltelin.mobile.pharmacy.newcheckout.ui.PharmacyCheckoutData
import com.taltelin.mobile.pharmacy.newpharmacylocator.service.model.PharmacyStoreDetails
import com.taltelin.mobile.util.Backend
import com.taltelin.mobile.util.StringResult
import com.taltelin.mobile.util.objects
import java.io.IOException
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject

class RxTrackerStatusViewModel @Inject constructor(
    private val backend: Backend,
    private val configurationComponent: ConfigurationComponent
) : ViewModel() {
    sealed class RxTrackerStatusViewState {
        object Loading : RxTrackerStatusViewState()
        data class Success(val rxList: List<RxTrackerItem>, val showFooter: Boolean) : RxTrackerStatusViewState()
        data class MoveToCheckout(val data: PharmacyCheckoutData, val guestFlow: Boolean) : RxTrackerStatusViewState()
        data class ShowError(val errorMessage: StringResult) : RxTrackerStatusViewState()
    }

    private val mutableViewState = MutableLiveData<RxTrackerStatusViewState>()
    val viewState: LiveData<RxTrackerStatusViewState> = mutableViewState

    /**
     * A failed call leaves both as they were.
     */
    private var prescriptions = listOf<RxTrackerItem.Prescription>()
    private var guestFlow = false

    fun init(patientName: String?) = getRxTrackerItem(patientName, false)

    fun getRxTrackerItem(patientName: String?, isDelivery: Boolean) {
        // Set before the coroutine starts, so observers see Loading at once.
        mutableViewState.value = RxTrackerStatusViewState.Loading
        viewModelScope.launch {
            mutableViewState.value = try {
                // A null name becomes an empty segment and a space becomes "+", so "a b" gives
                // "a+b".
                val patient = URLEncoder.encode(patientName.orEmpty(), "UTF-8")
                val tracker = JSONObject(backend.call("/pharmacy/patients/$patient/rx?delivery=$isDelivery"))
                val pharmacy = PharmacyStoreDetails(tracker.getJSONObject("pharmacy"))
                guestFlow = tracker.getBoolean("guest")
                prescriptions = tracker.getJSONArray("prescriptions").objects().map {
                    RxTrackerItem.Prescription(
                        it.getString("rxNumber"), it.getString("name"), it.getString("status"),
                        it.getDouble("amount"), it.getBoolean("readyToPay"), pharmacy, isDelivery
                    )
                }
                val links = RxTrackerLink.entries.filter { it.onDeliveryTab == isDelivery }
                // Tabs come first and prescriptions start at position 1, followed by the pharmacy
                // and then the current tab's links in enum order. The footer shows when any
                // prescription is ready to pay.
                RxTrackerStatusViewState.Success(
                    listOf(RxTrackerItem.Tabs(isDelivery)) + prescriptions + RxTrackerItem.Pharmacy(pharmacy) + links,
                    prescriptions.any { it.readyToPay }
                )
            } catch (exception: IOException) {
                RxTrackerStatusViewState.ShowError(StringResult(R.string.rx_tracker_error))
            }
        }
    }

    /**
     * Checks out all ready prescriptions at the first one's facility, or with a null facility when
     * none is ready, and never as delivery: ready RX1 and RX2 at F1 give (["RX1","RX2"], "F1",
     * false).
     */
    fun payNow(isFromPayNowButton: Boolean) {
        val toPay = prescriptions.filter { it.readyToPay }
        mutableViewState.value = RxTrackerStatusViewState.MoveToCheckout(
            PharmacyCheckoutData(toPay.map { it.rxNumber }, toPay.firstOrNull()?.pharmacy?.facilityId, false),
            guestFlow
        )
    }

    /**
     * Takes every loaded prescription at that facility, ready or not, as a delivery; an unmatched
     * id gives an empty list.
     */
    fun startDeliveryOrder(facilityId: String) {
        mutableViewState.value = RxTrackerStatusViewState.MoveToCheckout(
            PharmacyCheckoutData(prescriptions.filter { it.pharmacy.facilityId == facilityId }.map { it.rxNumber }, facilityId, true),
            guestFlow
        )
    }

    /**
     * A URL without "{banner}" comes back unchanged.
     */
    fun getBannerizedPharmacyEnrollUrl(url: String) = url.replace("{banner}", configurationComponent.settings.getString("banner"))
}
