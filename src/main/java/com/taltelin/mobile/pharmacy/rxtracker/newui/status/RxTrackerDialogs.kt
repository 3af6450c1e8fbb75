package com.taltelin.mobile.pharmacy.rxtracker.newui.status

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.taltelin.mobile.R
import com.taltelin.mobile.pharmacy.newpharmacylocator.service.model.PharmacyStoreDetails

/** Tells how to change the payment method kept for the pharmacy. */
class ModifyPaymentDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.rx_update_payment).setMessage(R.string.rx_update_payment_message)
        .setPositiveButton(R.string.common_ok, null).create()

    companion object {
        fun newInstance() = ModifyPaymentDialogFragment()
    }
}

/** The pharmacy's name, address and phone. */
class PharmacyInfoDetailsBottomSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val pharmacy = requireArguments().getSerializable(PHARMACY) as PharmacyStoreDetails
        return AlertDialog.Builder(requireContext()).setTitle(pharmacy.name)
            .setMessage(listOfNotNull(pharmacy.address, pharmacy.phoneNumber).joinToString("\n"))
            .setPositiveButton(R.string.common_ok, null).create()
    }

    companion object {
        private const val PHARMACY = "PHARMACY"

        fun newInstance(pharmacy: PharmacyStoreDetails) =
            PharmacyInfoDetailsBottomSheet().apply { arguments = bundleOf(PHARMACY to pharmacy) }
    }
}
