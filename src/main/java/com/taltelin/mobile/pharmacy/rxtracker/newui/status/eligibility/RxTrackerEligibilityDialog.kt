package com.taltelin.mobile.pharmacy.rxtracker.newui.status.eligibility

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.taltelin.mobile.R

enum class RxTrackerEligibilityType(@StringRes val titleRes: Int, @StringRes val messageRes: Int) {
    PayOnlineEligibility(R.string.rx_payment_eligibility, R.string.rx_payment_eligibility_message),
    DeliveryEligibility(R.string.rx_delivery_eligibility, R.string.rx_delivery_eligibility_message)
}

/** Explains who may pay online, or who may have prescriptions delivered. */
class RxTrackerEligibilityDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = RxTrackerEligibilityType.valueOf(requireArguments().getString(TYPE)!!)
        return AlertDialog.Builder(requireContext()).setTitle(type.titleRes).setMessage(type.messageRes)
            .setPositiveButton(R.string.common_ok, null).create()
    }

    companion object {
        private const val TYPE = "TYPE"

        fun newInstance(type: RxTrackerEligibilityType) = RxTrackerEligibilityDialog().apply { arguments = bundleOf(TYPE to type.name) }
    }
}
