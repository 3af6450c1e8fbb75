/*
 * Tracker dialogs that reuse AlertDialogFragment's OK dialog but override title and message, so
 * neither needs the base TITLE and MESSAGE arguments. PharmacyInfoDetailsBottomSheet reads its
 * pharmacy from the arguments on every access, so it must be created through newInstance.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui.status

import androidx.core.os.bundleOf
import com.taltelin.mobile.R
import com.taltelin.mobile.pharmacy.newpharmacylocator.service.model.PharmacyStoreDetails
import com.taltelin.mobile.ui.dialog.AlertDialogFragment

class ModifyPaymentDialogFragment : AlertDialogFragment() {
    override fun title() = getString(R.string.rx_update_payment)

    override fun message() = getString(R.string.rx_update_payment_message)

    companion object {
        fun newInstance() = ModifyPaymentDialogFragment()
    }
}

class PharmacyInfoDetailsBottomSheet : AlertDialogFragment() {
    @Suppress("DEPRECATION")
    private val pharmacy get() = requireArguments().getSerializable(PHARMACY) as PharmacyStoreDetails

    override fun title() = pharmacy.name

    /**
     * Address, then the phone number on the next line; a null phone leaves only the address.
     */
    override fun message() = listOfNotNull(pharmacy.address, pharmacy.phoneNumber).joinToString("\n")

    companion object {
        private const val PHARMACY = "PHARMACY"

        fun newInstance(pharmacy: PharmacyStoreDetails) =
            PharmacyInfoDetailsBottomSheet().apply { arguments = bundleOf(PHARMACY to pharmacy) }
    }
}
