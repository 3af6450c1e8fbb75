/*
 * Opens the checkout screen for a set of prescriptions. build puts PharmacyCheckoutData, which is
 * Serializable so it fits in an intent extra, under EXTRA_DATA and puts the guest flag beside it;
 * the receiving TitleActivity lists each extra it gets.
 */
package com.taltelin.mobile.pharmacy.newcheckout.ui

import android.content.Context
import android.content.Intent
import com.taltelin.mobile.R
import com.taltelin.mobile.ui.TitleActivity
import java.io.Serializable

data class PharmacyCheckoutData(val rxNumbers: List<String>, val facilityId: String?, val isDelivery: Boolean) : Serializable

class PharmacyCheckoutActivity : TitleActivity(R.string.pharmacy_checkout_title) {
    companion object {
        const val EXTRA_DATA = "EXTRA_DATA"
        const val EXTRA_GUEST_FLOW = "EXTRA_GUEST_FLOW"

        fun build(context: Context, data: PharmacyCheckoutData, guestFlow: Boolean): Intent =
            Intent(context, PharmacyCheckoutActivity::class.java).putExtra(EXTRA_DATA, data).putExtra(EXTRA_GUEST_FLOW, guestFlow)
    }
}
