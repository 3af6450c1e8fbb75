/*
 * Tests WeeklyAdCircularsViewModel, built by the app's viewModelFactory, against the local
 * backend, which setUp resets before each test. Most ViewModel calls return a Job. The tests await
 * it and then poll LiveData with idleUntil, because results come from IO work posted back to the
 * main looper. The private getters unwrap LiveData values with !!, so they throw if the data has
 * not been loaded yet. Analytics are checked through log messages captured per tag.
 */
package com.taltelin.mobile

import android.graphics.RectF
import android.net.ConnectivityManager
import com.taltelin.analytics.values.AppPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.circular.vm.WeeklyAdCircularsViewModel
import com.taltelin.mobile.commons.domains.CartProduct
import com.taltelin.mobile.components.network_notification.NetworkStatus
import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.productcatalog.addproduct.usecase.ItemAction
import com.taltelin.mobile.store.model.StoreId
import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeeklyAdCircularsViewModelTest {
    private val store = StoreId("014", "00356")
    private lateinit var viewModel: WeeklyAdCircularsViewModel
    private val ads get() = viewModel.weeklyAdsLiveData.value!!.map { it!!.title }
    private val items get() = viewModel.currentWeeklyAdItemsLiveData.value!!.map { it!! }
    private val quantities get() = viewModel.currentWeeklyAdItemsWithCountsLiveData.value!!.map { it!!.quantity }
    /**
     * Pairs each filtered section's title with its item count.
     */
    private val sections get() = viewModel.filteredWeeklyAdItemsLiveData.value!!.map { it!!.title to it.items.size }

    @Before
    fun setUp() {
        startBackend()
        viewModel = app.viewModelFactory.create(WeeklyAdCircularsViewModel::class.java)
        // An observer keeps this LiveData active, so its value is kept up to date for the sections
        // getter.
        viewModel.filteredWeeklyAdItemsLiveData.observeForever {}
    }

    private fun loadItems(circularId: Long) {
        viewModel.getWeeklyAdItemsWithCounts(circularId, store).await()
        // The job can finish while the counts LiveData still holds another circular's list, so
        // this also waits until the first item belongs to circularId.
        idleUntil { viewModel.currentWeeklyAdItemsWithCountsLiveData.value?.first()?.item?.circularId == circularId }
    }

    /**
     * Adds the item at position 0 with fixed analytics page names and waits for the job.
     */
    private fun add(item: WeeklyAdItem) = viewModel.addWeeklyAdItemToList(item, 0, AnalyticsPageName.WeeklyAd.WeeklyAdsList, AppPageName.WeeklyadsWeeklyadListview).await()

    @Test
    fun weeklyAdsOfEachStoreAndForceSkipsWhatIsHeld() {
        viewModel.getWeeklyAds(store).await()
        assertEquals(listOf("Weekly Ad", "Holiday Savings"), ads)
        // Point the backend at a URL where calls fail.
        app.backend.baseUrl = "http://127.0.0.1:9"
        viewModel.getWeeklyAds(store).await()
        // A non-forced load still returns the two ads it already holds.
        assertEquals(2, ads.size)
        // A forced repository call goes to the network and surfaces the IOException.
        assertThrows(IOException::class.java) { runBlocking { app.weeklyAdCircularsRepo.getWeeklyAds(store, true) } }
    }

    @Test
    fun itemsWithCountsAndSectionsOfTheCurrentOrPrimaryAd() {
        viewModel.getWeeklyAds(store).await()
        viewModel.setCurrentWeeklyAd(viewModel.weeklyAdsLiveData.value!![0]!!)
        loadItems(501)
        add(items[0])
        viewModel.reloadCurrentWeeklyAdDataCounts().await()
        assertEquals(501L, viewModel.currentWeeklyAdLiveData.value!!.circularId)
        // Only the first item was added, so its quantity is 1 and the second's stays 0.
        assertEquals(listOf(1, 0), quantities)
        assertEquals(listOf("Meat" to 1, "Produce" to 1), sections)
        // With a null store, loading circular 502 still replaces the current items; its first item
        // is checked below.
        viewModel.getWeeklyAdItemsWithCounts(502, null).await()
        assertEquals("Honey Ham", items[0].title)
        viewModel.getWeeklyAdItemsForPrimaryCircular(store).await()
        // The primary circular for the store turns out to be 502, which loadItems confirms before
        // the current ad is checked.
        loadItems(502)
        assertEquals(502L, viewModel.currentWeeklyAdLiveData.value!!.circularId)
    }

    @Test
    fun searchFiltersSectionsAndSendsScenarioFromThreeCharacters() {
        loadItems(501)
        viewModel.searchOpen = true
        // "ham" has three characters: one matching Meat item, and one search scenario logged.
        viewModel.filterWeeklyAdItems("ham").await()
        assertEquals(listOf("Meat" to 1), sections)
        viewModel.filterWeeklyAdItems("hm").await()
        // "hm" matches no section and, being two characters, adds no scenario, so only "ham"
        // appears among the logged keywords.
        assertEquals(listOf<Any>(), sections)
        assertEquals(listOf("ham"), logs("AnalyticsManager").map { it.substringAfter("Keywords=").substringBefore(",") })
        viewModel.searchOpen = false
        // Closing the search brings back both unfiltered sections.
        idleUntil { sections.size == 2 }
    }

    @Test
    fun addToListRecordsOnlyOnSuccessAndActionsChangeCounts() {
        // True before any item has been added, false after.
        assertEquals(true, runBlocking { viewModel.shouldListBeCreated() })
        loadItems(501)
        add(items[0])
        // The second add uses a copy with circularItemId 99. The assertions below expect, across
        // both adds, one telemetry event and one view-model log line.
        add(items[0].copy(circularItemId = 99))
        assertEquals(false, runBlocking { viewModel.shouldListBeCreated() })
        assertEquals(1, logs("Telemeter").count { it.startsWith("SavingsAddToListEvent") })
        assertEquals(1, logs("WeeklyAdCircularsViewModel").size)
        viewModel.onWeeklyAdItemAction(0, items[0], ItemAction.INCREMENT, 1).await()
        viewModel.onWeeklyAdItemAction(0, items[1], ItemAction.ADD, 0).await()
        // INCREMENT takes the first item from 1 to 2 and ADD takes the second from 0 to 1, giving
        // [2, 1].
        idleUntil { quantities == listOf(2, 1) }
        viewModel.onWeeklyAdItemAction(0, items[0], ItemAction.DECREMENT, 1).await()
        // After DECREMENT the first quantity is expected to be 0, giving [0, 1].
        idleUntil { quantities == listOf(0, 1) }
        viewModel.getItemsIdsForItemsInShoppingList(viewModel.currentWeeklyAdItemsWithCountsLiveData.value).await()
        // Only item 12 is reported as still in the shopping list.
        assertEquals(listOf(12L), viewModel.itemIdsInShoppingListLiveData.value)
    }

    @Test
    fun storeAddressFlyerAndItemLookups() {
        // Observing makes the returned LiveData emit; the second lookup, for an unknown store, is
        // read through this same LiveData, which goes to null.
        val address = viewModel.findStore(store).apply { observeForever {} }
        idleUntil { address.value != null }
        assertEquals("120 Main Street, Springfield, OR 97477", address.value)
        viewModel.findStore(StoreId("999", "1"))
        idleUntil { address.value == null }
        runBlocking {
            // The first flyer emission is a JSON array of page and item pairs.
            assertEquals("[{\"page\":\"2\",\"itemId\":12}]", viewModel.getWeeklyAdFlyer(9001, "token", "2").first().toString())
            assertEquals("Gala Apples", viewModel.getWeeklyAdItemById(store, 501, 12).first()!!.title)
        }
    }

    @Test
    fun qualifyingProductsChangeListOrCartAndReportTheScope() {
        loadItems(501)
        val product = CartProduct("12", "Gala Apples")
        viewModel.handleItemAction(0, product, ItemAction.ADD, 0, items[0], ModalityType.PICKUP).await()
        viewModel.handleItemAction(0, product, ItemAction.ADD_TO_LIST, 0, items[0], ModalityType.PICKUP).await()
        // Reads the cart and the list from the backend and takes the first character after each
        // "qty": so both must show one item.
        assertEquals("[1, 1]", listOf("cart", "list").map { runBlocking { app.backend.call("/$it/items") }.substringAfter("qty\": ")[0] }.toString())
        // Search is closed, so the qualifying-product click is reported with the list scope.
        viewModel.handleQualifyingProductClick(2, product, items[0], false)
        assertEquals(true, "weekly ads list qualifying" in logs("AnalyticsManager").last())
        viewModel.searchOpen = true
        // Idling lets any work posted by the searchOpen setter run before the scope is read.
        idleUntil { viewModel.searchOpen }
        // With search open, the analytic's scope switches to search qualifying products.
        assertEquals("weekly ads search qualifying products", viewModel.getProductAnalytic(2, product, items[0])!!.scope)
    }

    @Test
    fun analyticsCallsReachTheSinks() {
        loadItems(501)
        // Three ad clicks, two of them for the same circular; idleUntil { true } only drains the
        // main looper once per click.
        listOf(9001L, 9001L, 9002L).forEach { viewModel.sendAdClickedAnalytics(0, it, "ad"); idleUntil { true } }
        with(viewModel) {
            logViewProductScenario(items[0])
            sendInitAppAnalytics(AnalyticsPageName.HomePages.Home)
            sendViewProductScenarioAnalytics(0, items[0], "ham")
            logShopNowScenario(items[0])
            logAddToListScenario(items[0])
            sendPrintViewSearchScenario("ham", listOf(RectF()))
            sendPrintViewStartNavigateScenario("print view", "https://example.com/item")
        }
        // Expected message counts per sink after all the calls above: 3 telemetry, 2 analytics
        // manager, 4 behavioral.
        assertEquals(listOf(3, 2, 4), listOf("Telemeter", "AnalyticsManager", "BehavioralAnalytics").map { logs(it).size })
    }

    @Test
    fun settingsAndNetworkStatus() {
        // Settings come from the app's configuration: Spanish link, qualifying-products flag,
        // active store and modality.
        assertEquals(
            listOf("https://taltelin.example.com/es/weeklyad", true, store, ModalityType.PICKUP),
            with(viewModel) { listOf(getSavingsSpanishLink(), isQualifyingProductsEnabled, getActiveStoreId(), getActiveModalityType()) }
        )
        // Observing makes the status LiveData active so that it registers its network callback.
        viewModel.networkStatusLiveData.observeForever {}
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)!!
        // Calls onLost on every callback registered with the shadow ConnectivityManager to
        // simulate losing the active network.
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onLost(connectivityManager.activeNetwork!!) }
        idleUntil { viewModel.networkStatusLiveData.value == NetworkStatus.Unavailable }
    }
}
