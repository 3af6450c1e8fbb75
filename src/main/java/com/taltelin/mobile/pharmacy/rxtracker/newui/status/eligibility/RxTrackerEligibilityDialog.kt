/*
 * Eligibility explanation dialog for online payment or delivery. The type passed to newInstance
 * picks both the title and the message resource, and it is stored in the arguments by enum name,
 * so it survives the fragment being recreated.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui.status.eligibility

import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.taltelin.mobile.R
import com.taltelin.mobile.ui.dialog.AlertDialogFragment

enum class RxTrackerEligibilityType(@StringRes val titleRes: Int, @StringRes val messageRes: Int) {
    PayOnlineEligibility(R.string.rx_payment_eligibility, R.string.rx_payment_eligibility_message),
    DeliveryEligibility(R.string.rx_delivery_eligibility, R.string.rx_delivery_eligibility_message)
}

class RxTrackerEligibilityDialog : AlertDialogFragment() {
    /**
     * A dialog not created through newInstance has no TYPE and fails here.
     */
    private val type get() = RxTrackerEligibilityType.valueOf(requireArguments().getString(TYPE)!!)

    override fun title() = getString(type.titleRes)

    override fun message() = getString(type.messageRes)

    companion object {
        private const val TYPE = "TYPE"

        fun newInstance(type: RxTrackerEligibilityType) = RxTrackerEligibilityDialog().apply { arguments = bundleOf(TYPE to type.name) }
    }
}
