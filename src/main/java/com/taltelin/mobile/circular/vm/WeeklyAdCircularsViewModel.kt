/*
 * Holds the weekly ad screen state and sends its analytics events. Ads, the current ad, its items,
 * items with shopping-list counts, filtered sections, the search flag and the store address are
 * each kept in a private MutableLiveData and exposed as a read-only LiveData. The main data path
 * starts with getWeeklyAdItemsWithCounts(circularId, storeId), which loads items from the repo on
 * the IO dispatcher and posts them to the current-items LiveData. Items with counts then feed
 * filteredWeeklyAdItemsLiveData, which recomputes whenever the counts list or the search-open flag
 * changes. Each action that suspends runs in viewModelScope and returns its Job. Analytics go
 * through analyticsManager, telemeter or bannerAnalytics, and the search flag and print-view
 * search term decide which search context each event carries.
 */
package com.taltelin.mobile.circular.vm

import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.taltelin.analytics.BehavioralAnalytics
import com.taltelin.analytics.definitions.AddToListProduct
import com.taltelin.analytics.definitions.ViewProductProduct
import com.taltelin.analytics.scenarios.AddToList
import com.taltelin.analytics.scenarios.SelectAd
import com.taltelin.analytics.values.AppPageName
import com.taltelin.mobile.FeatureSet
import com.taltelin.mobile.analyticsmanager.AnalyticsManager
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.keyvalueitems.ComponentName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.values.AnalyticsObject
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.AddToListInput
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.ProductRecipe
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.ProductValueBuilder
import com.taltelin.mobile.analyticsscenarios.usageanalytics.base.ViewProductProductWeeklyAd
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.AddToListComponentName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.AddToListEvent
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.AddToListWeeklyAd
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.InitAppScenario
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.InternalSearchComponent
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.InternalSearchScenario
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.InternalSearchType
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.InternalSearchUsage
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.ViewProductAd
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.ViewProductComponent
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.ViewProductScenario
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.ViewProductSearch
import com.taltelin.mobile.analyticsscenarios.usageanalytics.scenarios.ViewProductSearchType
import com.taltelin.mobile.bootstrap.domain.BootstrapFeatureWrapper
import com.taltelin.mobile.circular.analytics.WeeklyAdEvent
import com.taltelin.mobile.circular.model.WeeklyAdAdapterSection
import com.taltelin.mobile.circular.service.filter.WeeklyAdFilterService
import com.taltelin.mobile.circular.vm.interactors.ShoppingListRepositoryInteractor
import com.taltelin.mobile.commons.domains.CartProduct
import com.taltelin.mobile.components.carousel.ProductCarouselInteractor
import com.taltelin.mobile.components.carousel.analytics.ProductCarouselPageScope
import com.taltelin.mobile.components.network_notification.NetworkMonitor
import com.taltelin.mobile.components.network_notification.NetworkStatus
import com.taltelin.mobile.configuration.ConfigurationComponent
import com.taltelin.mobile.favorites.analytics.SavingsAddToListEvent
import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.modality.data.LAFSelectors
import com.taltelin.mobile.modality.utils.activeModalityType
import com.taltelin.mobile.productcatalog.addproduct.usecase.ItemAction
import com.taltelin.mobile.productmanager.analytics.ProductAnalytic
import com.taltelin.mobile.shoppinglist.data.ShoppingListItemActionHelper
import com.taltelin.mobile.shoppinglist.domain.ShoppingListItemActionServiceException
import com.taltelin.mobile.shoppinglist.extensions.shoppingListProjection
import com.taltelin.mobile.shoppinglist.interactor.ShoppingListInteractor
import com.taltelin.mobile.store.model.StoreDetails
import com.taltelin.mobile.store.model.StoreId
import com.taltelin.mobile.store.service.StoreServiceManager
import com.taltelin.mobile.util.log.Log
import com.taltelin.mobile.viewmodel.SingleLiveEvent
import com.taltelin.mobile.weeklyads.circular.model.ShoppingListWeeklyAdItem
import com.taltelin.mobile.weeklyads.entity.WeeklyAd
import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import com.taltelin.mobile.weeklyads.repo.WeeklyAdCircularsRepo
import com.taltelin.telemetry.Telemeter
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * ViewModel for View Weekly Ad
 */
class WeeklyAdCircularsViewModel @Inject constructor(
    internal val weeklyAdCircularsRepo: WeeklyAdCircularsRepo,
    private val shoppingListRepositoryInteractor: ShoppingListRepositoryInteractor,
    internal val weeklyAdFilterService: WeeklyAdFilterService,
    private val storeServiceManager: StoreServiceManager,
    private val analyticsManager: AnalyticsManager,
    private val lafSelectors: LAFSelectors,
    private val carouselInteractor: ProductCarouselInteractor,
    private val configurationComponent: ConfigurationComponent,
    networkMonitor: NetworkMonitor,
    internal val shoppingListInteractor: ShoppingListInteractor,
    internal val shoppingListItemActionHelper: ShoppingListItemActionHelper,
    private val bannerAnalytics: BehavioralAnalytics,
    private val telemeter: Telemeter
) : ViewModel() {

    /**
     * Flyer id of the last SelectAd event recorded by sendAdClickedAnalytics, so that repeated
     * taps on the same ad log once. It is written with postValue, so two calls made before the
     * posted value lands both see the older id.
     */
    private val mutableLastAdLoggedLiveData: MutableLiveData<Long?> = MutableLiveData<Long?>()

    /**
     * Internal, so that code in this module that loads ads can post the list; views read it
     * through weeklyAdsLiveData.
     */
    internal val mutableWeeklyAdLiveData: MutableLiveData<List<WeeklyAd?>?> = MutableLiveData<List<WeeklyAd?>?>()
    /**
     * setCurrentWeeklyAd compares the circularId of an incoming ad against this value to skip
     * posting the same circular twice.
     */
    private val mutableCurrentWeeklyAdLiveData = SingleLiveEvent<WeeklyAd?>()
    /**
     * Posted by getWeeklyAdItems after each repo fetch; reloadCurrentWeeklyAdDataCounts re-reads
     * its latest value to rebuild the counts.
     */
    private val mutableCurrentWeeklyAdItemsLiveData = MutableLiveData<List<WeeklyAdItem?>?>()
    private val mutableShowHamburgerMenuLiveData = MutableLiveData<Boolean?>()
    private val mutableShowWeeklyAdSearchLiveData = MutableLiveData<Boolean?>()
    /**
     * Receives the result of getWeeklyAdItemsWithCounts(preloadedAds), and every new value
     * restarts the filteredWeeklyAdItemsLiveData chain.
     */
    val mutableCurrentWeeklyAdItemsWithCountsLiveData = MutableLiveData<List<ShoppingListWeeklyAdItem?>?>()

    val weeklyAdsLiveData: LiveData<List<WeeklyAd?>?> = mutableWeeklyAdLiveData
    val currentWeeklyAdLiveData: LiveData<WeeklyAd?> = mutableCurrentWeeklyAdLiveData
    val currentWeeklyAdItemsLiveData: LiveData<List<WeeklyAdItem?>?> = mutableCurrentWeeklyAdItemsLiveData
    val currentWeeklyAdItemsWithCountsLiveData: LiveData<List<ShoppingListWeeklyAdItem?>?> =
        mutableCurrentWeeklyAdItemsWithCountsLiveData

    val weeklyAdFlyerLiveEvent: SingleLiveEvent<JSONArray?> = SingleLiveEvent()
    /**
     * The injected NetworkMonitor is assigned directly, so it is itself the LiveData that carries
     * network status changes.
     */
    val networkStatusLiveData: LiveData<NetworkStatus?> = networkMonitor

    /**
     * findStore posts StoreDetails here on success and null when the lookup fails.
     */
    val storeAddress = SingleLiveEvent<StoreDetails?>()
    /**
     * Each StoreDetails value, null included, is mapped through StoreAddressMapper into the string
     * that observers see; as a map result, it only updates while it is observed.
     */
    val storeAddressLiveEvent: LiveData<String?> = storeAddress.map(StoreAddressMapper())

    /**
     * Starts as false, so the searchOpen getter and the filtered-items switchMap see a closed
     * search before anything is posted.
     */
    private val mutableSearchOpenLiveData = MutableLiveData<Boolean?>(false)
    val searchOpenLiveData: LiveData<Boolean?> = mutableSearchOpenLiveData

    /**
     * Starts as an empty list rather than null, so observers get a list before any shopping-list
     * lookup completes.
     */
    internal val mutableItemIdsInShoppingListLiveData = MutableLiveData<List<Long?>?>(listOf())
    val itemIdsInShoppingListLiveData: LiveData<List<Long?>?> = mutableItemIdsInShoppingListLiveData

    private val mutablePrintSearchTermLiveData = MutableLiveData<String?>()
    val printSearchTermLiveData: LiveData<String?> = mutablePrintSearchTermLiveData

    val showHamburgerMenuLiveData: LiveData<Boolean?> = mutableShowHamburgerMenuLiveData
    val showWeeklyAdSearchLiveData: LiveData<Boolean?> = mutableShowWeeklyAdSearchLiveData

    /**
     * filterWeeklyAdItems posts the sections matched by a non-null search term here.
     */
    internal val mutableFilteredWeeklyAdItemsLiveData: MutableLiveData<List<WeeklyAdAdapterSection>?> = MutableLiveData<List<WeeklyAdAdapterSection>?>()
    /**
     * The switchMaps are nested. Each new counts list builds an inner LiveData from
     * searchOpenLiveData, with that list captured by SearchOpenFunction, and the next counts list
     * drops the previous inner source. A result is therefore produced again when either the counts
     * list or the search-open flag changes.
     */
    val filteredWeeklyAdItemsLiveData: LiveData<List<WeeklyAdAdapterSection?>?> = currentWeeklyAdItemsWithCountsLiveData.switchMap(
        { weeklyAdItems: List<ShoppingListWeeklyAdItem?>? ->
            searchOpenLiveData.switchMap(
                SearchOpenFunction(
                    this,
                    weeklyAdItems
                )
            )
        })

    /**
     * Store of the active shopping context as held by lafSelectors; it is null when none is
     * selected.
     */
    fun getActiveStoreId(): StoreId? {
        return lafSelectors.storeId()
    }

    /**
     * Read from lafSelectors each time the method is called.
     */
    fun getActiveModalityType(): ModalityType {
        return lafSelectors.activeModalityType
    }

    /**
     * The getter falls back to true while nothing has been posted. Because the setter posts, a
     * read on the main thread straight after a write still returns the old value. For example, on
     * a new instance, setting false and then reading at once gives true until the posted value is
     * applied.
     */
    var showHamburgerMenu: Boolean
        get() = showHamburgerMenuLiveData.value ?: true
        set(value) {
            mutableShowHamburgerMenuLiveData.postValue(value)
        }

    /**
     * Same posting behavior as showHamburgerMenu, and it also defaults to true.
     */
    var showWeeklyAdSearch: Boolean
        get() = showWeeklyAdSearchLiveData.value ?: true
        set(value) {
            mutableShowWeeklyAdSearchLiveData.postValue(value)
        }

    /**
     * The getter falls back to false. The setter posts, so code that sets this flag and then reads
     * it in the same frame, such as getCarouselScope or addWeeklyAdItemToList, can still see the
     * previous state.
     */
    var searchOpen: Boolean
        get() =  searchOpenLiveData.value ?: false
        set(value) {
            mutableSearchOpenLiveData.postValue(value)
        }

    /**
     * Search term typed in the print view. logViewProductScenario reads it to fill the search
     * keywords; writes land on the main thread later.
     */
    var printViewSearchTerm: String?
        get() = printSearchTermLiveData.value
        set(value) {
            mutablePrintSearchTermLiveData.postValue(value)
        }

    /**
     * Read straight from the filter service's title filter, so it reflects the last term that
     * service was given, not a LiveData value.
     */
    val searchTerm: String?
        get() = weeklyAdFilterService.titleFilter.param

    /**
     * Only a non-null term with at least one non-whitespace character counts. For example, "  " or
     * null give false and "milk" gives true.
     */
    val isFilteredByTerm: Boolean
        get() {
            return !weeklyAdFilterService.titleFilter.param.isNullOrBlank()
        }

    /**
     * A post happens only when the circular differs from the value already applied, or when force
     * is set. For example, with ad 42 current, a new ad with circularId 42 is skipped unless force
     * is true. With no current ad, any ad is posted. A post that is still pending is not seen by
     * this check.
     */
    fun setCurrentWeeklyAd(weeklyAd: WeeklyAd, force: Boolean = false) {
        if (force || weeklyAd.circularId != mutableCurrentWeeklyAdLiveData.value?.circularId) {
            mutableCurrentWeeklyAdLiveData.postValue(weeklyAd)
        }
    }

    /**
     * Every call runs filterByTerm, even for a null term, but results are posted only for a
     * non-null term. A search event is sent only for terms of three or more characters: "ap"
     * updates the list without an event, while "a,p,p" is logged with the keywords "app" and the
     * result count of that filtering.
     */
    fun filterWeeklyAdItems(term: String?): Job {
        return viewModelScope.launch {
            val filteredItems = weeklyAdFilterService.filterByTerm(term)
            if (term != null) {
                mutableFilteredWeeklyAdItemsLiveData.postValue(filteredItems)
                if (term.length >= 3) {
                    analyticsManager.sendScenarioAnalytics(
                        InternalSearchScenario(
                            internalSearchComponent = InternalSearchComponent.WeeklyAdSearch(0),
                            internalSearchUsage = InternalSearchUsage.Search,
                            contextPageName = AnalyticsPageName.Search.WeeklyAdSearch,
                            internalSearchResultCount = filteredItems.size,
                            internalSearchKeywords = term.replace(",", ""),
                            null,
                            searchTypes = InternalSearchType.Natural,
                        )
                    )
                }
            }
        }
    }

    /**
     * Logs a product view in the list view of weekly ad search, always with the WeeklyAdSearch
     * page name. Commas are stripped from the term and a null term becomes "". The circular and
     * item ids are sent as strings, with the item's single category id and title.
     */
    fun sendViewProductScenarioAnalytics(listPosition: Int, item: WeeklyAdItem, searchTerm: String? = null) {
        analyticsManager.sendScenarioAnalytics(
            ViewProductScenario(
                contextPageName = AnalyticsPageName.Search.WeeklyAdSearch,
                viewProductComponent = ViewProductComponent.WeeklyAdSearch(
                    viewProductAd = ViewProductAd(
                        circularId = item.circularId.toString(),
                        circularItemId = item.circularItemId.toString(),
                        viewProductAdView = AnalyticsObject.WeeklyAdView.ListView
                    ),
                    viewProductSearch = ViewProductSearch(
                        "",
                        searchKeywords = ViewProductSearchType.Natural(
                            searchTerms = searchTerm?.replace(",", "") ?: ""
                        )
                    ),
                    listPosition = listPosition
                ),
                viewProductProduct = listOf(
                    ProductValueBuilder.ViewProductProduct(
                    taxonomyCategoryIds = listOf(item.categoryId.toString()),
                    taxonomyCategoryTitles = listOf(item.categoryName),
                    productName = item.title,
                    viewProductProductWeeklyAd = ViewProductProductWeeklyAd.IsFromWeeklyAd,
                    productRecipe = ProductRecipe.IsNotRecipe,
                    null,
                    null
                    )
                )
            )
        )
    }

    /**
     * Reads the feature toggle on each access, so the value follows the configuration without
     * needing a new view model.
     */
    val isQualifyingProductsEnabled: Boolean
        get() = configurationComponent.isFeatureToggleEnabled(FeatureSet.FeatureToggle.FEATURE_TOGGLE_WEEKLY_ADS_QUALIFYING_PRODUCTS)

    /**
     * Rebuilds the counts from whatever items were last posted; if none have been posted yet, null
     * is passed on to the counts query.
     */
    fun reloadCurrentWeeklyAdDataCounts(): Job {
        return getWeeklyAdItemsWithCounts(currentWeeklyAdItemsLiveData.value)
    }

    /**
     * Runs fetchWeeklyAds inside viewModelScope, so the work is cancelled when the view model is
     * cleared.
     */
    fun getWeeklyAds(storeId: StoreId?, force: Boolean = false): Job {
        return viewModelScope.launch {
            fetchWeeklyAds(storeId, force)
        }
    }

    fun getSavingsSpanishLink(): String? {
        return configurationComponent.getBootstrapFeatureValue(BootstrapFeatureWrapper.BootstrapFeature.SPANISH_LINK_WEEKLY_ADS)
    }

    /**
     * A null store yields no flow at all, so callers skip collecting. The flow is cold: each
     * collection calls the repo again, using the store's division and store number with the
     * circular id, on the IO dispatcher. The items are also posted to the current-items LiveData
     * from that background context, which is why postValue is used there rather than setValue.
     */
    private fun getWeeklyAdItems(circularId: Long, storeId: StoreId?): Flow<List<WeeklyAdItem?>?>? {
        if (storeId == null) {
            return null
        }
        return flow<List<WeeklyAdItem?>?> {
            val items: List<WeeklyAdItem?>? = weeklyAdCircularsRepo.getWeeklyAdItems(
                storeId.division,
                storeId.store,
                circularId
            )
            emit(items)
            mutableCurrentWeeklyAdItemsLiveData.postValue(items)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Asks the shopping-list interactor for counts of the given items and posts the result, which
     * drives filteredWeeklyAdItemsLiveData.
     */
    internal fun getWeeklyAdItemsWithCounts(preloadedAds: List<WeeklyAdItem?>?): Job {
        return viewModelScope.launch {
            val result = shoppingListRepositoryInteractor.getWeeklyAdItemCounts(preloadedAds)
            mutableCurrentWeeklyAdItemsWithCountsLiveData.postValue(result)
        }
    }

    /**
     * Runs fetchItemIdsInShoppingList in viewModelScope with the given items, null included.
     */
    fun getItemsIdsForItemsInShoppingList(items: List<ShoppingListWeeklyAdItem?>?): Job {
        return viewModelScope.launch {
            fetchItemIdsInShoppingList(items)
        }
    }

    /**
     * With a null store, the Job finishes without collecting and without changing any LiveData.
     * Otherwise, each emitted item list is handed to WeeklyAdItemsCollector, which is given this
     * view model.
     */
    fun getWeeklyAdItemsWithCounts(circularId: Long, storeId: StoreId?): Job {
        return viewModelScope.launch {
            getWeeklyAdItems(circularId, storeId)
                ?.collect(WeeklyAdItemsCollector(this@WeeklyAdCircularsViewModel))
        }
    }

    /**
     * The flow is cold and runs the repo call on the IO dispatcher each time it is collected;
     * nothing is posted to weeklyAdFlyerLiveEvent here.
     */
    fun getWeeklyAdFlyer(flyerId: Int, accessToken: String, displayPage: String): Flow<JSONArray?> {
        return flow<JSONArray?> {
            val flyer: JSONArray? = weeklyAdCircularsRepo.getWeeklyAdFlyer(flyerId, accessToken, displayPage)
            emit(flyer)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Runs fetchWeeklyAdItemsForPrimaryCircular in viewModelScope for the given store.
     */
    fun getWeeklyAdItemsForPrimaryCircular(storeId: StoreId?): Job {
        return viewModelScope.launch {
            fetchWeeklyAdItemsForPrimaryCircular(storeId)
        }
    }

    /**
     * The flow is cold; each collection fetches the single item from the repo on the IO dispatcher
     * and emits it, null included.
     */
    fun getWeeklyAdItemById(storeId: StoreId, weeklyAdId: Long?, itemId: Long): Flow<WeeklyAdItem?> {
        return flow<WeeklyAdItem?> {
            val item: WeeklyAdItem? = weeklyAdCircularsRepo.getWeeklyAdItem(
                storeId,
                weeklyAdId,
                itemId
            )
            emit(item)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Without a storeId, the lookup key comes from lafSelectors.divStore(), and becomes "" if that
     * is also null. Only Success and StoreLookupFailed results post; any other result leaves the
     * address unchanged. Every call returns the same mapped LiveData, so repeated calls feed one
     * stream.
     */
    fun findStore(storeId: StoreId?): LiveData<String?> {
        viewModelScope.launch {
            val divstoreId = if (storeId != null) storeId.toString() else lafSelectors.divStore() ?: ""
            val result = storeServiceManager.getStoreInformation(divstoreId)
            if (result is StoreServiceManager.StoreInformationResult.Success) {
                storeAddress.postValue(result.storeDetails)
            } else if (result is StoreServiceManager.StoreInformationResult.StoreLookupFailed) {
                storeAddress.postValue(null)
            }
        }
        return storeAddressLiveEvent
    }

    /**
     * The page names default to the home page when the caller is not on a weekly ad screen; the
     * work itself runs in performWeeklyAdItemAction.
     */
    fun onWeeklyAdItemAction(
        position: Int, item: WeeklyAdItem,
        itemAction: ItemAction, qtyOnList: Int,
        pageName: AnalyticsPageName = AnalyticsPageName.HomePages.Home,
        appPageName: AppPageName = AppPageName.Home
    ): Job {
        return viewModelScope.launch {
            performWeeklyAdItemAction(
                itemAction,
                item,
                position,
                pageName,
                appPageName,
                qtyOnList
            )
        }
    }

    /**
     * Positions are zero-based here and sent one-based, so position 0 is recorded as 1. Only
     * consecutive taps are deduplicated: tapping ads A, B and then A records all three.
     */
    fun sendAdClickedAnalytics(position: Int, flyerId: Long, weeklyAdName: String) {
        // prevent multiple selected ad analytics
        if (mutableLastAdLoggedLiveData.value == null || mutableLastAdLoggedLiveData.value != flyerId) {
            mutableLastAdLoggedLiveData.postValue(flyerId)
            telemeter.record(
                WeeklyAdEvent.SelectAdEvent(
                    currentPage = AnalyticsPageName.WeeklyAd.WeeklyAdsList,
                    selectAdComponentName = SelectAd.ComponentName.WeeklyAd,
                    selectAdPosition = position+1,
                    selectAdWeeklyAdId = flyerId.toString(),
                    selectAdWeeklyAdName = weeklyAdName
                )
            )
        }
    }

    /**
     * Sends one InitApp scenario for the given page through analyticsManager.
     */
    fun sendInitAppAnalytics(pageName: AnalyticsPageName) {
        analyticsManager.sendScenarioAnalytics(
            InitAppScenario(contextPageName = pageName)
        )
    }

    /**
     * The item is added to the list before any telemetry, so a
     * ShoppingListItemActionServiceException skips the event and is only logged. Other exceptions
     * are not caught here.
     */
    fun addWeeklyAdItemToList(
        weeklyAdItem: WeeklyAdItem, itemIndex: Int?,
        pageName: AnalyticsPageName, appPageName: AppPageName,
        searchTerm: String? = null
    ): Job {
        return viewModelScope.launch {
            try {
                val projection = weeklyAdItem.shoppingListProjection
                shoppingListItemActionHelper.addWeeklyAdItemToList(projection)

                // Counts as a search add only while search is open and the term is non-blank. For
                // example, search open with a null term gives false.
                val addedFromSearchResults = searchOpen && !searchTerm.isNullOrBlank()

                // Print view and non-search adds never use the search component. Worked case: the
                // WeeklyAdsDetails page gives WeeklyAdDetails; the WeeklyAdSearch page with search
                // open and term "milk" gives WeeklyAdSearch; the same page with a blank term gives
                // WeeklyAd.
                val addToListComponentName =
                    if (pageName == AnalyticsPageName.WeeklyAd.WeeklyAdPrintView || !addedFromSearchResults) {
                        if (pageName == AnalyticsPageName.WeeklyAd.WeeklyAdsDetails) AddToListComponentName.WeeklyAdDetails else AddToListComponentName.WeeklyAd
                    } else {
                        AddToListComponentName.WeeklyAdSearch
                    }

                // Mirrors the choice above, but keyed on appPageName and mapped to ComponentName
                // values.
                val appPageNameComponentName =
                    if (appPageName == AppPageName.WeeklyadsWeeklyadPrintview || !addedFromSearchResults) {
                        if (appPageName == AppPageName.WeeklyadsDetail) ComponentName.WeeklyAdDetails else ComponentName.WeeklyAd
                    } else {
                        ComponentName.WeeklyAdSearch
                    }

                telemeter.record(
                    SavingsAddToListEvent(
                        currentComponent = appPageNameComponentName,
                        currentPage = appPageName,
                        scenarioName = AddToList.ScenarioName.AddToList,
                        contextPageName = pageName,
                        eventName = AddToListEvent.AddToList,
                        addToListComponent = addToListComponentName,
                        addToListPosition = itemIndex?.let { it + 1L } ?: -1L,
                        weeklyAd = com.taltelin.analytics.definitions.WeeklyAd(
                            weeklyAdId = weeklyAdItem.circularId.toString(),
                            weeklyAdItemId = weeklyAdItem.circularItemId.toString(),
                            weeklyAdView = if (appPageName == AppPageName.WeeklyadsWeeklyadListview) {
                                com.taltelin.analytics.definitions.WeeklyAd.WeeklyAdView.ListView
                            } else {
                                com.taltelin.analytics.definitions.WeeklyAd.WeeklyAdView.PrintView
                            },
                        ),
                        addToListWeeklyAd = AddToListWeeklyAd.IsFromWeeklyAd(
                            weeklyAdId = weeklyAdItem.circularId.toString(),
                            weeklyAdItemId = weeklyAdItem.circularItemId.toString(),
                            weeklyAdViewEnum = when {
                                (pageName == AnalyticsPageName.WeeklyAd.WeeklyAdPrintView) -> {
                                    AnalyticsObject.WeeklyAdView.PrintView
                                }
                                (
                                        (pageName == AnalyticsPageName.WeeklyAd.WeeklyAdsList) ||
                                                (pageName == AnalyticsPageName.Search.WeeklyAdSearch)
                                        ) -> {
                                    AnalyticsObject.WeeklyAdView.ListView
                                }
                                else -> {
                                    null
                                }
                            }
                        ),
                        associatedProducts = listOf(
                            ProductValueBuilder.AddToListProduct(
                                productName = weeklyAdItem.title,
                                addToListInput = AddToListInput.WeeklyAd(
                                    taxonomyCategoryIds = listOf(weeklyAdItem.categoryId.toInt()),
                                    taxonomyCategoryTitles = listOf(weeklyAdItem.categoryName)
                                ),
                                productRecipe = ProductRecipe.IsNotRecipe
                            )
                        ),
                        productData = listOf(
                            AddToListProduct(
                                listInput = AddToListProduct.ListInput.WeeklyAd,
                                taxonomyCategoryIds = listOf(weeklyAdItem.categoryId.toString()),
                                taxonomyCategoryTitles = listOf(weeklyAdItem.categoryName),
                                productName = weeklyAdItem.title,
                                upc = weeklyAdItem.upcs?.firstOrNull() ?: "",
                                qtyPurchased = 1.0
                            ),
                        ),
                        selectedListIndex = shoppingListInteractor.getNumberOfLists().toInt(),
                        fromSearch = addedFromSearchResults,
                        searchKeywords = searchTerm
                    )
                )
            } catch (exception: ShoppingListItemActionServiceException) {
                // The class simple name is the log tag and the exception message is the text; the
                // coroutine then ends normally.
                Log.e(WeeklyAdCircularsViewModel::class.simpleName, exception.message)
            }
        }
    }

    /**
     * Sends the carousel view-product event with the search or list scope, chosen by
     * getCarouselScope for this item.
     */
    fun handleQualifyingProductClick(
        position: Int,
        cartProduct: CartProduct,
        weeklyAdItem: WeeklyAdItem,
        fromWaysToBuy: Boolean,
    ) {
        carouselInteractor.sendViewProductAnalytics(cartProduct, position, fromWaysToBuy, getCarouselScope(weeklyAdItem))
    }

    /**
     * Builds the analytic from the same scope choice as handleQualifyingProductClick, so both
     * describe the product in the same context.
     */
    fun getProductAnalytic(
        position: Int,
        cartProduct: CartProduct,
        weeklyAdItem: WeeklyAdItem,
    ): ProductAnalytic? {
        return getCarouselScope(weeklyAdItem).buildProductAnalytic(
            position,
            cartProduct,
        )
    }

    /**
     * The choice between the search scope and the list scope follows the search-open flag at call
     * time. Both scopes carry the same circular and item ids as strings.
     */
    private fun getCarouselScope(weeklyAdItem: WeeklyAdItem): ProductCarouselPageScope {
        return if (searchOpen) {
            weeklyAdsSearchQualifyingProductsScope(weeklyAdItem)
        } else {
            weeklyAdsListQualifyingProductsScope(weeklyAdItem)
        }
    }

    private fun weeklyAdsSearchQualifyingProductsScope(
        weeklyAdItem: WeeklyAdItem,
    ): ProductCarouselPageScope.WeeklyAdsSearchQualifyingProductsScope {
        return ProductCarouselPageScope.WeeklyAdsSearchQualifyingProductsScope(
            weeklyAdId = weeklyAdItem.circularId.toString(),
            weeklyAdItemId = weeklyAdItem.circularItemId.toString(),
        )
    }

    private fun weeklyAdsListQualifyingProductsScope(
        weeklyAdItem: WeeklyAdItem,
    ): ProductCarouselPageScope.WeeklyAdsListQualifyingProductsScope {
        return ProductCarouselPageScope.WeeklyAdsListQualifyingProductsScope(
            weeklyAdId = weeklyAdItem.circularId.toString(),
            weeklyAdItemId = weeklyAdItem.circularItemId.toString(),
        )
    }

    /**
     * Runs the carousel product update with the scope that matches the current search state,
     * passing the quantity and modality through unchanged.
     */
    fun handleItemAction(
        position: Int,
        product: CartProduct,
        itemAction: ItemAction,
        qty: Int,
        weeklyAdItem: WeeklyAdItem,
        modalityType: ModalityType,
    ): Job {
        return viewModelScope.launch {
            carouselInteractor.updateProductData(
                product,
                position,
                itemAction,
                qty,
                getCarouselScope(weeklyAdItem),
                modalityType,
            )
        }
    }

    /**
     * Sends the scenario built by shopNowScenario for the item through bannerAnalytics.
     */
    fun logShopNowScenario(weeklyAdItem: WeeklyAdItem) {
        bannerAnalytics.sendScenario(shopNowScenario(weeklyAdItem))
    }

    /**
     * Sends the scenario built by addToListScenario for the item and this view model through
     * bannerAnalytics.
     */
    fun logAddToListScenario(weeklyAdItem: WeeklyAdItem) {
        bannerAnalytics.sendScenario(addToListScenario(weeklyAdItem, this))
    }

    /**
     * Always reports the print view page and the weekly ad component. Search details are attached
     * only while search is open, using printViewSearchTerm with commas stripped, or "" if it is
     * null. The component records the search as predictive autocomplete, while the event's own
     * search field records it as filtered items.
     */
    fun logViewProductScenario(item: WeeklyAdItem) {
        val contextPageName = AnalyticsPageName.WeeklyAd.WeeklyAdPrintView
        val componentName = ComponentName.WeeklyAd.value

        val component = ViewProductComponent.WeeklyAd(
            viewProductAd = ViewProductAd(
                circularId = item.circularId.toString(),
                circularItemId = item.circularItemId.toString(),
                viewProductAdView = AnalyticsObject.WeeklyAdView.PrintView
            ),
            null,
            viewProductSearch =
            if (searchOpen) {
                ViewProductSearch(
                    "",
                    searchKeywords = ViewProductSearchType.Predictive(
                        searchTerms = printViewSearchTerm?.replace(",", "")
                        ?: "",
                        "",
                        predictiveOptionType = AnalyticsObject.PredictiveOptionType.Autocomplete
                    )
                )
            } else {
                null
            }
        )

        val viewProductAd =  com.taltelin.analytics.definitions.WeeklyAd(
            weeklyAdId = item.circularId.toString(),
            weeklyAdItemId = item.circularItemId.toString(),
            weeklyAdView =
            com.taltelin.analytics.definitions.WeeklyAd.WeeklyAdView.PrintView
        )

        val viewProductProductWeeklyAd = listOf(
            ProductValueBuilder.ViewProductProduct(
                taxonomyCategoryIds = listOf(item.categoryId.toString()),
                taxonomyCategoryTitles = listOf(item.categoryName),
                productName = item.title,
                viewProductProductWeeklyAd = ViewProductProductWeeklyAd.IsFromWeeklyAd,
                productRecipe = ProductRecipe.IsNotRecipe,
                null,
                null
            ))

        val productData = listOf(
            ViewProductProduct(
            taxonomyCategoryIds = listOf(item.categoryId.toString()),
            taxonomyCategoryTitles = listOf(item.categoryName),
            productName = item.title,
            listInput = false
        ))

        val viewProductSearch =
            if (searchOpen) {
                com.taltelin.analytics.definitions.ViewProductSearch(
                    searchTerms = printViewSearchTerm?.replace(",", "")
                    ?: "", searchType = com.taltelin.analytics.definitions.ViewProductSearch.SearchType.FilterItems, null)
            } else {
                null
            }

        telemeter.record(
            WeeklyAdEvent.ViewProductEvent(
                contextPageName = contextPageName,
                component = componentName,
                viewProductComponent = component,
                viewProductAd = viewProductAd,
                viewProductProductWeeklyAd = viewProductProductWeeklyAd,
                productData = productData,
                viewProductSearch = viewProductSearch
            )
        )
    }

    /**
     * Sends the scenario built from the query and the highlight rectangles through
     * bannerAnalytics.
     */
    fun sendPrintViewSearchScenario(query: String, highlights: List<RectF>) {
        bannerAnalytics.sendScenario(
            printViewSearchScenario(
                highlights,
                query
            )
        )
    }

    /**
     * Sends the scenario built from the usage context and item URL through bannerAnalytics.
     */
    fun sendPrintViewStartNavigateScenario(usageContext: String, itemUrl: String) {
        bannerAnalytics.sendScenario(printViewStartNavigateScenario(usageContext, itemUrl))
    }

    /**
     * Suspends until the interactor answers, and passes its nullable answer through unchanged.
     */
    suspend fun shouldListBeCreated(): Boolean? {
        return shoppingListInteractor.shouldCreateNewList()
    }
}
