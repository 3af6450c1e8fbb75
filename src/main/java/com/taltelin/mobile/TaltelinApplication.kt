/*
 * Builds the app's shared services and hands them to view models and fragments. Settings come from
 * a raw JSON resource. The backend client, selectors, toggles and repositories all derive from
 * those settings and are built lazily, so the resource is read only when something first needs it.
 * The view model factory picks a constructor from the requested class, and inject fills fields on
 * known fragment types. AbstractFragment calls inject from onAttach, so those fields are set
 * before the fragment's own lifecycle uses them.
 */
package com.taltelin.mobile

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taltelin.analytics.BehavioralAnalytics
import com.taltelin.mobile.analyticsmanager.AnalyticsManager
import com.taltelin.mobile.circular.service.filter.WeeklyAdFilterService
import com.taltelin.mobile.circular.vm.WeeklyAdCircularsViewModel
import com.taltelin.mobile.circular.vm.interactors.ShoppingListRepositoryInteractor
import com.taltelin.mobile.components.carousel.ProductCarouselInteractor
import com.taltelin.mobile.components.network_notification.NetworkMonitor
import com.taltelin.mobile.configuration.ConfigurationComponent
import com.taltelin.mobile.home.carousels.DiscoverOurProductsFragment
import com.taltelin.mobile.home.common.view.viewmodels.DiscoverOurProductsViewModel
import com.taltelin.mobile.modality.data.LAFSelectors
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.RxTrackerStatusFragment
import com.taltelin.mobile.pharmacy.rxtracker.newui.status.RxTrackerStatusViewModel
import com.taltelin.mobile.purchasehistory.PurchaseHistoryEntryPoint
import com.taltelin.mobile.purchasehistory.recentitems.RecentItemsFragmentProvider
import com.taltelin.mobile.shoppinglist.data.ShoppingListItemActionHelper
import com.taltelin.mobile.shoppinglist.interactor.ShoppingListInteractor
import com.taltelin.mobile.store.service.StoreServiceManager
import com.taltelin.mobile.toggle.Toggles
import com.taltelin.mobile.util.Backend
import com.taltelin.mobile.weeklyads.repo.WeeklyAdCircularsRepo
import com.taltelin.telemetry.Telemeter
import org.json.JSONObject

class TaltelinApplication : Application() {
    /**
     * Reads the whole raw settings resource as text and parses it once. A missing resource or
     * malformed JSON throws from whichever lazy property first triggers this.
     */
    val configurationComponent by lazy {
        ConfigurationComponent(JSONObject(resources.openRawResource(R.raw.settings).reader().readText()))
    }
    /**
     * Every network-backed collaborator shares this one Backend. Its base URL is the required
     * baseUrl setting, and getString throws if that key is absent.
     */
    val backend by lazy { Backend(configurationComponent.settings.getString("baseUrl")) }
    val lafSelectors by lazy { LAFSelectors(configurationComponent) }
    /**
     * These are created eagerly with the application, unlike the lazy members, because they take
     * no configuration.
     */
    val analyticsManager = AnalyticsManager()
    val bannerAnalytics = BehavioralAnalytics()
    val telemeter = Telemeter()
    /**
     * Lazy, so the connectivity system service is looked up only when a consumer first asks for
     * it.
     */
    val networkMonitor by lazy { NetworkMonitor(this) }
    val weeklyAdCircularsRepo by lazy { WeeklyAdCircularsRepo(backend) }
    val shoppingListRepositoryInteractor by lazy { ShoppingListRepositoryInteractor(backend) }
    val shoppingListInteractor by lazy { ShoppingListInteractor(backend) }
    val shoppingListItemActionHelper by lazy { ShoppingListItemActionHelper(backend) }
    val storeServiceManager by lazy { StoreServiceManager(backend) }
    val productCarouselInteractor by lazy { ProductCarouselInteractor(analyticsManager, backend) }
    val toggles by lazy { Toggles(configurationComponent) }
    val purchaseHistoryEntryPoint = PurchaseHistoryEntryPoint()
    val recentItemsFragmentProvider = RecentItemsFragmentProvider()

    /**
     * One factory instance serves every view model. Each create call builds a new view model wired
     * to the shared services above. WeeklyAdFilterService is the exception: it is made fresh per
     * call, so each weekly ad view model keeps its own filter state.
     */
    val viewModelFactory = object : ViewModelProvider.Factory {
        // The match is on the exact requested class, so a subclass or any other class reaches the
        // else branch and throws IllegalStateException. The unchecked cast back to T holds because
        // each branch builds the class it matched.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            WeeklyAdCircularsViewModel::class.java -> WeeklyAdCircularsViewModel(
                weeklyAdCircularsRepo, shoppingListRepositoryInteractor, WeeklyAdFilterService(),
                storeServiceManager, analyticsManager, lafSelectors, productCarouselInteractor,
                configurationComponent, networkMonitor, shoppingListInteractor,
                shoppingListItemActionHelper, bannerAnalytics, telemeter
            )
            DiscoverOurProductsViewModel::class.java -> DiscoverOurProductsViewModel(lafSelectors, bannerAnalytics)
            RxTrackerStatusViewModel::class.java -> RxTrackerStatusViewModel(backend, configurationComponent)
            else -> error("Unknown ViewModel $modelClass")
        } as T
    }

    fun inject(fragment: Fragment) {
        // Fields are set by the fragment's runtime type, and fragments of other types are left
        // untouched. DiscoverOurProductsFragment gets both providers, the toggles and the factory.
        // RxTrackerStatusFragment gets only the factory.
        when (fragment) {
            is DiscoverOurProductsFragment -> {
                fragment.purchaseHistoryEntryPoint = purchaseHistoryEntryPoint
                fragment.recentItemsFragmentProvider = recentItemsFragmentProvider
                fragment.toggles = toggles
                fragment.viewModelFactory = viewModelFactory
            }
            is RxTrackerStatusFragment -> fragment.viewModelFactory = viewModelFactory
        }
    }
}
