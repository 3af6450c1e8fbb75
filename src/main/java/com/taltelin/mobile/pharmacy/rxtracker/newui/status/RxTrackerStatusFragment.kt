/*
 * Shows a patient's prescription tracker as a list, with a progress bar and a pay-online footer,
 * driven by view states from RxTrackerStatusViewModel. onViewCreated registers the observer and
 * then calls viewModel.init with the patient name taken from the fragment arguments. The view
 * model then pushes Loading, Success, MoveToCheckout or ShowError states, and the observer maps
 * each one onto view visibility or navigation. The adapter calls back into the fragment through
 * RxTrackerStatusAction. Those callbacks either forward to the view model or open dialogs,
 * activities and intents. Dialogs go on childFragmentManager under fixed tags, so repeated taps do
 * not stack copies.
 */
package com.taltelin.mobile.pharmacy.rxtracker.newui.status

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.taltelin.mobile.R
import com.taltelin.mobile.customerfeedback.view.AppFeedbackActivity
import com.taltelin.mobile.databinding.RxTrackerStatusFragmentBinding
import com.taltelin.mobile.fragments.common.AbstractFragment
import com.taltelin.mobile.pharmacy.newcheckout.ui.PharmacyCheckoutActivity
import com.taltelin.mobile.pharmacy.newpatientprofile.ui.PatientProfileActivity
import com.taltelin.mobile.pharmacy.newpharmacylocator.service.model.PharmacyStoreDetails
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.eligibility.RxTrackerEligibilityDialog
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.eligibility.RxTrackerEligibilityType
import com.taltelin.mobile.ui.dialog.AlertDialogFragment
import com.taltelin.mobile.ui.extensions.startIntentOrShowError
import com.taltelin.mobile.util.IntentUtil
import com.taltelin.mobile.util.StringResult
import javax.inject.Inject

class RxTrackerStatusFragment : AbstractFragment(), RxTrackerStatusAction {
    /**
     * Backing field for the view binding, assigned in onCreateView; the binding getter uses !!, so
     * reading it before that throws.
     */
    private var _binding: RxTrackerStatusFragmentBinding? = null

    @Inject
    internal lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The delegate resolves on first read, so viewModelFactory must already be injected when
     * onViewCreated first touches viewModel.
     */
    private val viewModel: RxTrackerStatusViewModel by viewModels { viewModelFactory }

    private val binding get() = _binding!!

    /**
     * Lazy, so a single adapter instance survives repeated Success states; it receives this
     * fragment as the target of its item actions.
     */
    private val adapter: NewRxTrackerStatusAdapter by lazy {
        NewRxTrackerStatusAdapter(rxTrackerAction = this)
    }

    /**
     * Null when the fragment has no arguments or the key is absent, for example when it was not
     * created through newInstance.
     */
    private val patientName: String? by lazy {
        arguments?.getString(EXTRA_PATIENT_NAME)
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment reaches the started state.
     */
    private val loyaltyResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        // Reload the tracker once the loyalty card has been updated
        if (result.resultCode == Activity.RESULT_OK) {
            // Reloads with isDelivery false, so a delivery tab that was selected before opening
            // the profile is not restored.
            viewModel.getRxTrackerItem(patientName, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =
            RxTrackerStatusFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are attached before init, so the states that init triggers are rendered.
        setupObservers()
        // The list and footer stay hidden until a Success state arrives.
        binding.rxTrackerStatusRecyclerView.visibility = View.GONE
        binding.rxTrackerStatusPayOnlineFooter.visibility = View.GONE

        binding.rxTrackerStatusRecyclerView
            .layoutManager = LinearLayoutManager(context)
        binding.rxTrackerStatusRecyclerView.adapter = adapter

        // Passes false to tell the footer button apart from a pay-now button inside the list
        // items.
        binding.rxTrackerStatusFooterPayOnlineBtn.setOnClickListener { payOnline(false) }

        viewModel.init(patientName)
    }

    /**
     * observers
     */
    private fun setupObservers() {
        // Scoped to viewLifecycleOwner, so updates stop once the view is destroyed and never touch
        // a missing binding.
        viewModel.viewState.observe(viewLifecycleOwner) {
            when (it) {
                is RxTrackerStatusViewModel.RxTrackerStatusViewState.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.rxTrackerStatusRecyclerView.visibility = View.GONE
                    binding.rxTrackerStatusPayOnlineFooter.visibility = View.GONE
                }

                is RxTrackerStatusViewModel.RxTrackerStatusViewState.Success -> {
                    adapter.setItems(it.rxList)
                    binding.rxTrackerStatusRecyclerView.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.GONE
                    // The footer shows only when the view model sets showFooter, otherwise it
                    // stays hidden.
                    binding.rxTrackerStatusPayOnlineFooter.visibility =
                        if (it.showFooter) View.VISIBLE else View.GONE
                }
                is RxTrackerStatusViewModel.RxTrackerStatusViewState.MoveToCheckout -> {
                    // When the fragment is detached, context is null and the checkout navigation
                    // is silently skipped.
                    context?.let { context ->
                        startActivity(
                            PharmacyCheckoutActivity.build(
                                context,
                                it.data,
                                it.guestFlow
                            )
                        )
                    }
                }
                is RxTrackerStatusViewModel.RxTrackerStatusViewState.ShowError -> {
                    // Only the progress bar is hidden here; the list keeps whatever visibility it
                    // had before the error.
                    binding.progressBar.visibility = View.GONE
                    showErrorAlertDialog(errorMessage = it.errorMessage)
                }
            }
        }
    }

    private fun showErrorAlertDialog(errorMessage: StringResult) {
        // runCatching swallows exceptions from building or showing the dialog, such as the
        // IllegalStateException a fragment transaction throws after state is saved.
        runCatching {
            context?.let {
                // The dialog cannot be cancelled, so its button is the only way out, and that
                // button finishes the whole host activity.
                AlertDialogFragment.alertDialogFragment(
                    title = getString(R.string.common_ok),
                    message = errorMessage.asString(it)
                )
                    .withCancelable(false)
                    .withClickListener(
                        { _, _ ->
                            activity?.finish()
                        },
                        0
                    )
                    .build()
                    .show(childFragmentManager, "ALERT_DIALOG")
            }
        }
    }

    /**
     * Action
     */
    override fun openEnrollLink() {
        // The view model derives the enroll URL from the dashboard URL resource; parsing and
        // re-stringifying it passes it through Uri unchanged in meaning.
        val intent = IntentUtil.buildIntentForOpeningWebpage(
            Uri.parse(viewModel.getBannerizedPharmacyEnrollUrl(getString(R.string.pharmacy_url_v1_dashboard))).toString()
        )
        context?.startIntentOrShowError(intent, getString(R.string.error_no_browser_client))
    }

    override fun payOnline(isFromPayNowButton: Boolean) {
        viewModel.payNow(isFromPayNowButton)
    }
    override fun updatePlusCard() {
        context?.let {
            val intent = PatientProfileActivity.buildForLoyaltyCardUpdate(
                it
            )
            loyaltyResult.launch(intent)
        }
    }

    override fun openPaymentEligibilityDialog() {
        // This tag is shared with the delivery eligibility dialog, so while either one is showing,
        // neither can be opened again.
        if (childFragmentManager.findFragmentByTag("RxTrackerEligibilityDialog") == null) {
            RxTrackerEligibilityDialog.newInstance(
                RxTrackerEligibilityType.PayOnlineEligibility
            ).also {
                if (!it.isAdded) {
                    it.show(childFragmentManager, "RxTrackerEligibilityDialog")
                }
            }
        }
    }

    override fun openUpdatePaymentDialog() {
        if (childFragmentManager.findFragmentByTag("ModifyPaymentDialogFragment") == null) {
            ModifyPaymentDialogFragment.newInstance().also {
                if (!it.isAdded) {
                    it.show(childFragmentManager, "ModifyPaymentDialogFragment")
                }
            }
        }
    }

    /**
     * The tag check keeps a second bottom sheet from opening over one that is already showing.
     */
    override fun openPharmacyDetails(pharmacy: PharmacyStoreDetails) {
        if (childFragmentManager.findFragmentByTag("PharmacyInfoDetailsBottomSheet") == null) {
            PharmacyInfoDetailsBottomSheet.newInstance(
                pharmacy
            ).show(childFragmentManager, "PharmacyInfoDetailsBottomSheet")
        }
    }

    override fun callPharmacy(pharmacy: PharmacyStoreDetails) {
        // When the pharmacy has no phone number, nothing happens.
        pharmacy.phoneNumber?.let { phoneNumber ->
            context?.let {
                val intent = IntentUtil.buildIntentForDialingPhoneNumber(
                    context,
                    phoneNumber
                )
                it.startIntentOrShowError(intent, getString(R.string.error_no_browser_client))
            }
        }
    }

    /**
     * The view model answers with a state, for example MoveToCheckout, which the observer turns
     * into navigation.
     */
    override fun deliveryOrder(facilityId: String) {
        viewModel.startDeliveryOrder(facilityId)
    }

    override fun openDeliveryEligibilityDialog() {
        if (childFragmentManager.findFragmentByTag("RxTrackerEligibilityDialog") == null) {
            RxTrackerEligibilityDialog.newInstance(
                RxTrackerEligibilityType.DeliveryEligibility
            ).also {
                if (!it.isAdded) {
                    it.show(childFragmentManager, "RxTrackerEligibilityDialog")
                }
            }
        }
    }

    override fun openDeliveryFeedbackPage() {
        context?.let {
            val intent = AppFeedbackActivity.buildIntent(it)
            it.startIntentOrShowError(intent, getString(R.string.error_no_browser_client))
        }
    }

    override fun scrollToIndex(position: Int) {
        // Position 0 and negative values are ignored. For example, 3 scrolls to the fourth row,
        // while 0 leaves the list where it is.
        if (position > 0)
            binding.rxTrackerStatusRecyclerView.scrollToPosition(position)
    }

    /**
     * A tab switch refetches the tracker with the delivery flag, rather than filtering the list
     * that is already loaded.
     */
    override fun newTabSelected(isDelivery: Boolean) {
        viewModel.getRxTrackerItem(patientName, isDelivery)
    }

    companion object {

        const val TAG = "RxTrackerStatusFragment"
        private const val EXTRA_PATIENT_NAME = "EXTRA_PATIENT_NAME"

        /**
         * Stores the name even when it is null; patientName reads it back lazily from these
         * arguments.
         */
        fun newInstance(patientName: String?): RxTrackerStatusFragment {
            return RxTrackerStatusFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_PATIENT_NAME, patientName)
                }
            }
        }
    }
}
