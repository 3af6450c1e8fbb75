/*
 * Builds the intent that opens the patient profile for a loyalty card update, signalled only by
 * the EXTRA_LOYALTY_CARD_UPDATE flag, which is always true.
 */
package com.taltelin.mobile.pharmacy.newpatientprofile.ui

import android.content.Context
import android.content.Intent
import com.taltelin.mobile.R
import com.taltelin.mobile.ui.TitleActivity

class PatientProfileActivity : TitleActivity(R.string.patient_profile_title) {
    companion object {
        const val EXTRA_LOYALTY_CARD_UPDATE = "EXTRA_LOYALTY_CARD_UPDATE"

        fun buildForLoyaltyCardUpdate(context: Context): Intent =
            Intent(context, PatientProfileActivity::class.java).putExtra(EXTRA_LOYALTY_CARD_UPDATE, true)
    }
}
