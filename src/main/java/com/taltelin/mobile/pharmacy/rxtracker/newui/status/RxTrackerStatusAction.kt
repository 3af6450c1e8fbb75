/*
 * Callbacks for every tap in the tracker list. NewRxTrackerStatusAdapter calls them directly for
 * the tab, prescription and pharmacy rows, and through each RxTrackerLink's action for the link
 * rows.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui.status

import com.taltelin.mobile.pharmacy.newpharmacylocator.service.model.PharmacyStoreDetails

interface RxTrackerStatusAction {
    fun openEnrollLink()
    fun payOnline(isFromPayNowButton: Boolean)
    fun updatePlusCard()
    fun openPaymentEligibilityDialog()
    fun openUpdatePaymentDialog()
    fun openPharmacyDetails(pharmacy: PharmacyStoreDetails)
    fun callPharmacy(pharmacy: PharmacyStoreDetails)
    fun deliveryOrder(facilityId: String)
    fun openDeliveryEligibilityDialog()
    fun openDeliveryFeedbackPage()
    fun scrollToIndex(position: Int)
    fun newTabSelected(isDelivery: Boolean)
}
