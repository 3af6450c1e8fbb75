/*
 * Turns the tracker's flat item list into rows and routes each tap to RxTrackerStatusAction.
 * setItems takes tabs, prescriptions, the pharmacy and links in one list, and each row is a
 * vertical LinearLayout whose children are rebuilt from the item's type on every bind.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui.status

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.taltelin.mobile.R
import com.taltelin.mobile.pharmacy.newpharmacylocator.service.model.PharmacyStoreDetails

/**
 * A new subtype also needs a branch in onBindViewHolder, which picks each row's contents by type.
 */
sealed interface RxTrackerItem {
    data class Tabs(val isDelivery: Boolean) : RxTrackerItem
    data class Prescription(
        val rxNumber: String, val name: String, val status: String, val amount: Double,
        val readyToPay: Boolean, val pharmacy: PharmacyStoreDetails, val isDelivery: Boolean
    ) : RxTrackerItem
    data class Pharmacy(val pharmacy: PharmacyStoreDetails) : RxTrackerItem
}

/**
 * Link rows, in display order; onDeliveryTab picks the tab whose list includes the entry, and
 * action calls the matching callback.
 */
enum class RxTrackerLink(
    @StringRes val textRes: Int, val onDeliveryTab: Boolean, val action: (RxTrackerStatusAction) -> Unit
) : RxTrackerItem {
    PAYMENT_ELIGIBILITY(R.string.rx_payment_eligibility, false, { it.openPaymentEligibilityDialog() }),
    UPDATE_PAYMENT(R.string.rx_update_payment, false, { it.openUpdatePaymentDialog() }),
    PLUS_CARD(R.string.rx_update_plus_card, false, { it.updatePlusCard() }),
    ENROLL(R.string.rx_enroll, false, { it.openEnrollLink() }),
    DELIVERY_ELIGIBILITY(R.string.rx_delivery_eligibility, true, { it.openDeliveryEligibilityDialog() }),
    DELIVERY_FEEDBACK(R.string.rx_delivery_feedback, true, { it.openDeliveryFeedbackPage() })
}

class NewRxTrackerStatusAdapter(private val rxTrackerAction: RxTrackerStatusAction) :
    RecyclerView.Adapter<NewRxTrackerStatusAdapter.RowViewHolder>() {
    class RowViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    private var items = listOf<RxTrackerItem>()

    /**
     * Replaces the whole list and rebinds every row, with no diffing.
     */
    fun setItems(list: List<RxTrackerItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowViewHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 16, 32, 16)
        })

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val row = holder.row
        // Holders are recycled, so the views left by the item this holder last showed must be
        // removed first.
        row.removeAllViews()
        fun text(text: String) = TextView(row.context).also { it.text = text; row.addView(it) }
        fun button(@StringRes label: Int, enabled: Boolean = true, onClick: () -> Unit) = row.addView(Button(row.context).apply {
            setText(label)
            isEnabled = enabled
            setOnClickListener { onClick() }
        })
        when (val item = items[position]) {
            is RxTrackerItem.Tabs -> {
                // The button for the tab already shown is disabled: with isDelivery false only
                // Delivery is enabled, and tapping it asks for the delivery list.
                button(R.string.rx_tab_pickup, item.isDelivery) { rxTrackerAction.newTabSelected(false) }
                button(R.string.rx_tab_delivery, !item.isDelivery) { rxTrackerAction.newTabSelected(true) }
            }
            is RxTrackerItem.Prescription -> {
                // The template is filled in first and the result is then used as a format string,
                // so an amount of 4.5 prints as $4.50. The click reads bindingAdapterPosition at
                // tap time, which gives the row's current position, or -1 once the row is unbound.
                text("${item.name} (${item.rxNumber}): ${item.status}, $%.2f".format(item.amount))
                    .setOnClickListener { rxTrackerAction.scrollToIndex(holder.bindingAdapterPosition) }
                // Shown only for prescriptions ready to pay; true marks the call as coming from
                // this button.
                if (item.readyToPay) button(R.string.rx_pay_now) { rxTrackerAction.payOnline(true) }
                if (item.isDelivery) button(R.string.rx_order_delivery) { rxTrackerAction.deliveryOrder(item.pharmacy.facilityId) }
            }
            is RxTrackerItem.Pharmacy -> {
                text("${item.pharmacy.name}\n${item.pharmacy.address}")
                button(R.string.rx_pharmacy_details) { rxTrackerAction.openPharmacyDetails(item.pharmacy) }
                button(R.string.rx_call_pharmacy) { rxTrackerAction.callPharmacy(item.pharmacy) }
            }
            is RxTrackerLink -> button(item.textRes) { item.action(rxTrackerAction) }
        }
    }
}
