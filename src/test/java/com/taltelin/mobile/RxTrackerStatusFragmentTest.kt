/*
 * Robolectric tests of the prescription tracker screen against a test backend started before each
 * test. Each test opens the screen for a patient, taps rows by their text and waits for the
 * progress bar to hide. It then checks the rows, the pay footer, the dialogs in the fragment's
 * child manager and the intents the activity started.
 */
package com.taltelin.mobile

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltelin.mobile.customerfeedback.view.AppFeedbackActivity
import com.taltelin.mobile.pharmacy.newcheckout.ui.PharmacyCheckoutActivity
import com.taltelin.mobile.pharmacy.newcheckout.ui.PharmacyCheckoutData
import com.taltelin.mobile.pharmacy.newpatientprofile.ui.PatientProfileActivity
import com.taltelin.mobile.pharmacy.rxtracker.newui.RxTrackerActivity
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.ModifyPaymentDialogFragment
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.PharmacyInfoDetailsBottomSheet
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.RxTrackerStatusFragment
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.eligibility.RxTrackerEligibilityDialog
import com.taltelin.mobile.ui.dialog.AlertDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A tall screen lays out every row, so the row texts and tap targets include the bottom links.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RxTrackerStatusFragmentTest {
    private lateinit var activity: RxTrackerActivity
    private val root get() = activity.window.decorView
    private val fragment get() = activity.supportFragmentManager.findFragmentByTag(RxTrackerStatusFragment.TAG) as RxTrackerStatusFragment
    private val dialogs get() = fragment.childFragmentManager.fragments.map { it::class }
    private val progressShown get() = root.requireViewById<View>(R.id.progress_bar).isShown
    private val rows get() = texts(root.requireViewById(R.id.rx_tracker_status_recycler_view))
    private val footerShown get() = root.requireViewById<View>(R.id.rx_tracker_status_pay_online_footer).isShown
    /**
     * Each read removes the intent it returns, so read it once per expected start.
     */
    private val started get() = shadowOf(activity).nextStartedActivity

    @Before
    fun setUp() = startBackend()

    private fun open(patient: String) {
        val intent = Intent(app, RxTrackerActivity::class.java).putExtra(RxTrackerActivity.EXTRA_PATIENT_NAME, patient)
        activity = Robolectric.buildActivity(RxTrackerActivity::class.java, intent).setup().get()
        // The load has ended once the progress bar is hidden, whether it succeeded or failed.
        idleUntil { !progressShown }
    }

    private fun tap(text: String) {
        root.withText(text).performClick()
        idleUntil { !progressShown }
    }

    private fun checkout() = started.getSerializableExtra(PharmacyCheckoutActivity.EXTRA_DATA)

    @Test
    fun opensPatientsPrescriptionsOrAnErrorWhoseOkClosesTheScreen() {
        open("Ann Lee")
        // The third row text is the first patient's ready prescription, and a ready one shows the
        // footer; the second patient has no ready prescription, so no footer.
        assertEquals("Amoxicillin (RX1001): Ready, $12.50" to true, rows[2] to footerShown)
        open("Bo Chen")
        assertEquals("Atorvastatin (RX2001): In progress, $15.00" to false, rows[2] to footerShown)
        // Repoints the backend so that the next load fails, which must show the error dialog whose
        // OK closes the screen.
        app.backend.baseUrl = "http://127.0.0.1:9"
        open("Ann Lee")
        val dialog = fragment.childFragmentManager.fragments[0] as AlertDialogFragment
        assertEquals("Prescriptions could not be loaded.", dialog.message())
        dialog.dialog!!.requireViewById<View>(android.R.id.button1).performClick()
        idleUntil { activity.isFinishing }
    }

    @Test
    fun tabsReloadAndPayOnlinePayNowOrOrderDeliveryOpenCheckout() {
        open("Ann Lee")
        // Pay online and Pay now must lead to the same pickup checkout of the ready prescription.
        tap("Pay online")
        assertEquals(PharmacyCheckoutData(listOf("RX1001"), "F100", false), checkout())
        tap("Pay now")
        assertEquals(PharmacyCheckoutData(listOf("RX1001"), "F100", false), checkout())
        // Switching the tab reloads the list for delivery, and Order delivery sends that tab's
        // prescription as a delivery checkout.
        tap("Delivery")
        assertEquals("Metformin (RX1003): Ready for delivery, $4.25", rows[2])
        tap("Order delivery")
        assertEquals(PharmacyCheckoutData(listOf("RX1003"), "F100", true), checkout())
        tap("Pickup")
        assertEquals("Amoxicillin (RX1001): Ready, $12.50", rows[2])
    }

    @Test
    fun enrollOpensBannerizedDashboardOrShowsError() {
        open("Ann Lee")
        tap("Enroll online")
        assertEquals("https://taltelin.example.com/pharmacy/dashboard", started.dataString)
        // From here Robolectric treats an intent that no activity resolves as unstartable, so the
        // second tap must show the no-browser toast.
        shadowOf(app).checkActivities(true)
        tap("Enroll online")
        assertEquals(app.getString(R.string.error_no_browser_client), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun plusCardUpdateReloadsOnlyOnResultOk() {
        open("Ann Lee")
        // Every load from here on fails, so each reload leaves one error dialog behind.
        app.backend.baseUrl = "http://127.0.0.1:9"
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            tap("Update plus card")
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(true, request.getBooleanExtra(PatientProfileActivity.EXTRA_LOYALTY_CARD_UPDATE, false))
            shadowOf(activity).receiveResult(request, result, null)
            idleUntil { !progressShown }
        }
        // A single error dialog proves that only RESULT_OK reloaded, not RESULT_CANCELED.
        assertEquals(listOf(AlertDialogFragment::class), dialogs)
    }

    @Test
    fun dialogsOpenOnceCallAndFeedback() {
        open("Ann Lee")
        // Each dialog is tapped open twice, yet one of each remains, so an open dialog is not
        // shown again.
        repeat(2) { listOf("Who can pay online?", "Update payment", "Pharmacy details").forEach(::tap) }
        assertEquals(listOf(RxTrackerEligibilityDialog::class, ModifyPaymentDialogFragment::class, PharmacyInfoDetailsBottomSheet::class), dialogs)
        tap("Call pharmacy")
        assertEquals("tel:5415550100", started.dataString)
        tap("Delivery")
        // Feedback is a link on the delivery tab only.
        tap("Delivery feedback")
        assertEquals(AppFeedbackActivity::class.java.name, started.component!!.className)
        open("Bo Chen")
        tap("Call pharmacy")
        assertEquals(null, started)
    }

    /**
     * A short screen makes the list scrollable. Scrolling to 7 moves the first visible row past 0,
     * and the later calls with 0 and -1 must leave it there.
     */
    @Test
    @Config(qualifiers = "h400dp")
    fun scrollToIndexOnlyForPositivePositions() {
        open("Ann Lee")
        val layoutManager = root.requireViewById<RecyclerView>(R.id.rx_tracker_status_recycler_view).layoutManager as LinearLayoutManager
        val firstVisible = listOf(7, 0, -1).map {
            fragment.scrollToIndex(it)
            idleUntil { true }
            layoutManager.findFirstVisibleItemPosition()
        }
        assertEquals(true, firstVisible[0] > 0 && firstVisible.toSet().size == 1)
    }
}
