/*
 * Shows a home-screen carousel of product pages in a view pager, driven by a view model's state
 * stream. The adapter is set once the view exists. Observers on the state and header streams are
 * attached in onStart and removed in onStop. Each state update sets the action button label and
 * resets the header title, while a header update re-resolves the title for its modality. Tapping
 * the action button maps the current state to an intent, reports a navigation scenario and then
 * launches that intent.
 */
package com.taltelin.mobile.home.carousels

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.taltelin.mobile.favorites.view.controller.FavoritesActivity
import com.taltelin.mobile.home.carousels.adapters.DiscoverProductsFragmentAdapter
import com.taltelin.mobile.home.common.view.carousels.CarouselFragment
import com.taltelin.mobile.home.common.view.domain.DiscoverOurProductState
import com.taltelin.mobile.home.common.view.viewmodels.DiscoverOurProductsViewModel
import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.purchasehistory.PurchaseHistoryEntryPoint
import com.taltelin.mobile.purchasehistory.recentitems.RecentItemsFragmentProvider
import com.taltelin.mobile.toggle.Toggle
import com.taltelin.mobile.toggle.Toggles
import com.taltelin.mobile.yellowtag.ui.controller.YellowTagItemsActivity
import javax.inject.Inject

/** This fragment is essentially a [CarouselFragment] with specific viewmodel and adapter. */
public class DiscoverOurProductsFragment : CarouselFragment() {

    /** Builds the intent that opens the recent items screen. */
    @Inject
    internal lateinit var purchaseHistoryEntryPoint: PurchaseHistoryEntryPoint

    /**
     * Handed to the adapter when the adapter is first built.
     */
    @Inject
    internal lateinit var recentItemsFragmentProvider: RecentItemsFragmentProvider

    /** Used to determine if the recent items page is shown on home. */
    @Inject
    internal lateinit var toggles: Toggles

    /** Used to obtain View Model. */
    @Inject
    internal lateinit var viewModelFactory: ViewModelProvider.Factory

    private val discoverViewModel: DiscoverOurProductsViewModel by viewModels { viewModelFactory }

    /** Lazy because it needs the Context; it is first accessed in onViewCreated. */
    private val discoverAdapter: DiscoverProductsFragmentAdapter by lazy {
        // The toggle is read only once, on first access, so a later toggle change does not alter
        // this fragment's page count: enabled gives 3 pages, disabled gives 2.
        val pageSize = if (toggles.get(Toggle.RecentItemsOnHome).isEnabled) 3 else 2
        DiscoverProductsFragmentAdapter(
            requireContext(),
            pageSize,
            childFragmentManager,
            recentItemsFragmentProvider
        )
    }

    /**
     * Holds the last state delivered by the observer and stays LOADING until the first emission.
     */
    private var currentState: DiscoverOurProductState = DiscoverOurProductState.LOADING

    private fun handleState(state: DiscoverOurProductState) {
        currentState = state

        // Each state carries its own action label resource, so the button text follows the state.
        setActionButtonText(state.actionTextRes)

        // Passing no modality asks the view model for its default header.
        updateTitle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewPagerAdapter(discoverAdapter)
    }

    override fun onStart() {
        super.onStart()

        // LiveData delivers its latest value to a newly attached observer, so the button and title
        // refresh on every start.
        discoverViewModel.stateLiveData.observe(viewLifecycleOwner, ::handleState)
        onLafHeaderUpdated()
    }

    override fun onStop() {
        super.onStop()
        // Removing both observers here stops the next onStart from stacking a second observer on
        // each stream.
        removeObservers()
    }

    override fun onActionButtonClick() {
        // Does nothing while the fragment is detached and has no context.
        val context = context ?: return

        // Reads the live value rather than currentState. LOADING, null or any other state yields
        // no intent, so the tap is ignored.
        val intent: Intent? = when (discoverViewModel.stateLiveData.value) {
            DiscoverOurProductState.START_MY_CART -> Intent(
                context,
                FavoritesActivity::class.java
            )
            DiscoverOurProductState.SALES_ITEM -> Intent(
                context,
                YellowTagItemsActivity::class.java
            )
            DiscoverOurProductState.RECENT_ITEMS ->
                purchaseHistoryEntryPoint.intentForRecentItems(context)
            else -> null
        }

        intent?.let { launchViewMore(intent) }
    }

    private fun launchViewMore(intent: Intent) {
        // The navigation scenario is reported before the activity starts.
        discoverViewModel.sendStartNavigateScenario(
            "shop all items",
            null
        )

        startActivity(intent)
    }

    override fun onPageViewerSelected(position: Int) {
        // Translates the pager position into the adapter's item before the view model is told the
        // visible page changed.
        val item = discoverAdapter.getItemFromPosition(position)

        discoverViewModel.onViewChanged(item)
    }

    private fun onLafHeaderUpdated() {
        discoverViewModel.lafHeaderUpdatedLiveData.observe(viewLifecycleOwner) { actionData ->
            updateTitle(actionData.modalityType)
        }
    }

    private fun removeObservers() {
        discoverViewModel.stateLiveData.removeObservers(viewLifecycleOwner)
        discoverViewModel.lafHeaderUpdatedLiveData.removeObservers(viewLifecycleOwner)
    }

    private fun updateTitle(modalityType: ModalityType? = null) {
        // A null modality, as passed from handleState, leaves the choice of header to the view
        // model.
        setHeaderText(discoverViewModel.getHeaderResForModality(modalityType))
    }

    public companion object {
        /** This value is used as a tag for a Fragment. */
        public const val FRAGMENT_TAG = "DISCOVER_OUR_PRODUCTS_TAG"

        /** Use this method to build a [DiscoverOurProductsFragment].
         *
         * @return The built [DiscoverOurProductsFragment]
         */
        public fun buildDiscoverOurProductsFragment(): DiscoverOurProductsFragment {
            // Builds the fragment with no arguments bundle.
            return DiscoverOurProductsFragment()
        }
    }
}
