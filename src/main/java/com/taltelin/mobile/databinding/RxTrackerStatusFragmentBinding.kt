/*
 * View binding for the Rx tracker status layout. inflate builds the root view, and the private
 * constructor then looks up each child by id at once. requireViewById throws if an id is absent,
 * so a layout that drops one of these views fails at inflation rather than on first use.
 */
package com.taltelin.mobile.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.taltelin.mobile.R

class RxTrackerStatusFragmentBinding private constructor(val root: View) {
    val progressBar: ProgressBar = root.requireViewById(R.id.progress_bar)
    val rxTrackerStatusRecyclerView: RecyclerView = root.requireViewById(R.id.rx_tracker_status_recycler_view)
    val rxTrackerStatusPayOnlineFooter: View = root.requireViewById(R.id.rx_tracker_status_pay_online_footer)
    val rxTrackerStatusFooterPayOnlineBtn: Button = root.requireViewById(R.id.rx_tracker_status_footer_pay_online_btn)

    companion object {
        // With attachToParent true, LayoutInflater returns the container itself as the root, so
        // the lookups then search the whole container.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            RxTrackerStatusFragmentBinding(inflater.inflate(R.layout.rx_tracker_status_fragment, container, attachToParent))
    }
}
