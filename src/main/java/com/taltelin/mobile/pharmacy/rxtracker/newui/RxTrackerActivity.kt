/*
 * Hosts the prescription tracker list, passing the patient name extra on to
 * RxTrackerStatusFragment; that name may be null.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.RxTrackerStatusFragment

class RxTrackerActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after a configuration change the fragment manager restores the
        // fragment itself, and replacing again would discard the restored one for a fresh
        // instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                android.R.id.content,
                RxTrackerStatusFragment.newInstance(intent.getStringExtra(EXTRA_PATIENT_NAME)),
                RxTrackerStatusFragment.TAG
            ).commit()
        }
    }

    companion object {
        const val EXTRA_PATIENT_NAME = "EXTRA_PATIENT_NAME"
    }
}
