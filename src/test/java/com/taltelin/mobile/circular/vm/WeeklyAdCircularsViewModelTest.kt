package com.taltelin.mobile.circular.vm

import android.graphics.RectF
import android.net.ConnectivityManager
import com.taltelin.analytics.values.AppPageName
import com.taltelin.mobile.analyticsscenarios.usageanalytics.analyticitems.pages.AnalyticsPageName
import com.taltelin.mobile.app
import com.taltelin.mobile.await
import com.taltelin.mobile.commons.domains.CartProduct
import com.taltelin.mobile.components.network_notification.NetworkStatus
import com.taltelin.mobile.idleUntil
import com.taltelin.mobile.logs
import com.taltelin.mobile.modality.ModalityType
import com.taltelin.mobile.productcatalog.addproduct.usecase.ItemAction
import com.taltelin.mobile.startBackend
import com.taltelin.mobile.store.model.StoreId
import com.taltelin.mobile.weeklyads.entity.WeeklyAdItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class WeeklyAdCircularsViewModelTest {
    private val store = StoreId("014", "00356")
    private lateinit var viewModel: WeeklyAdCircularsViewModel

    @Before
    fun setUp() {
        startBackend()
        viewModel = app.viewModelFactory.create(WeeklyAdCircularsViewModel::class.java)
        viewModel.filteredWeeklyAdItemsLiveData.observeForever {}
    }

    private fun loadItems(circularId: Long) {
        viewModel.getWeeklyAdItemsWithCounts(circularId, store).await()
        idleUntil { viewModel.currentWeeklyAdItemsWithCountsLiveData.value?.first()?.item?.circularId == circularId }
    }

    private val items get() = viewModel.currentWeeklyAdItemsLiveData.value!!.map { it!! }
    private val quantities get() = viewModel.currentWeeklyAdItemsWithCountsLiveData.value!!.associate { it!!.item.title to it.quantity }
    private val sections get() = viewModel.filteredWeeklyAdItemsLiveData.value!!.map { section -> section!!.title to section.items.map { it.item.title } }

    private fun add(item: WeeklyAdItem) =
        viewModel.addWeeklyAdItemToList(item, 0, AnalyticsPageName.WeeklyAd.WeeklyAdsList, AppPageName.WeeklyadsWeeklyadListview).await()

    @Test
    fun weeklyAdsOfEachStoreAndForceSkipsWhatIsHeld() {
        viewModel.getWeeklyAds(store).await()
        assertEquals(listOf("Weekly Ad", "Holiday Savings"), viewModel.weeklyAdsLiveData.value!!.map { it!!.title })
        viewModel.getWeeklyAds(StoreId("014", "00411")).await()
        assertEquals(listOf("Coast Weekly Ad"), viewModel.weeklyAdsLiveData.value!!.map { it!!.title })
        app.backend.baseUrl = "http://127.0.0.1:9"
        viewModel.getWeeklyAds(store).await()
        assertEquals(2, viewModel.weeklyAdsLiveData.value!!.size)
        assertThrows(IOException::class.java) { runBlocking { app.weeklyAdCircularsRepo.getWeeklyAds(store, true) } }
    }

    @Test
    fun itemsWithCountsAndSectionsOfTheCurrentAd() {
        viewModel.getWeeklyAds(store).await()
        viewModel.setCurrentWeeklyAd(viewModel.weeklyAdsLiveData.value!![0]!!)
        loadItems(501)
        add(items[0])
        viewModel.reloadCurrentWeeklyAdDataCounts().await()
        assertEquals(501L, viewModel.currentWeeklyAdLiveData.value!!.circularId)
        assertEquals(mapOf("Honey Ham" to 1, "Gala Apples" to 0), quantities)
        assertEquals(listOf("Meat" to listOf("Honey Ham"), "Produce" to listOf("Gala Apples")), sections)
        viewModel.getWeeklyAdItemsWithCounts(502, null).await()
        assertEquals(listOf(11L, 12L), items.map { it.circularItemId })
    }

    @Test
    fun primaryCircularBecomesCurrent() {
        viewModel.getWeeklyAdItemsForPrimaryCircular(store).await()
        idleUntil { viewModel.currentWeeklyAdItemsWithCountsLiveData.value != null }
        assertEquals(502L, viewModel.currentWeeklyAdLiveData.value!!.circularId)
        assertEquals(listOf("Spiral Ham", "Pumpkin Pie"), items.map { it.title })
    }

    @Test
    fun searchFiltersSectionsAndSendsScenarioFromThreeCharacters() {
        loadItems(501)
        viewModel.searchOpen = true
        viewModel.filterWeeklyAdItems("ham").await()
        assertEquals(listOf("Meat" to listOf("Honey Ham")), sections)
        assertEquals(1, logs("AnalyticsManager").count { "internalSearchKeywords=ham" in it })
        viewModel.filterWeeklyAdItems("hm").await()
        assertEquals(listOf<Any>(), sections)
        assertEquals(1, logs("AnalyticsManager").size)
        viewModel.searchOpen = false
        idleUntil { sections.size == 2 }
    }

    @Test
    fun addToListRecordsOnlyOnSuccessAndActionsChangeCounts() {
        assertEquals(true, runBlocking { viewModel.shouldListBeCreated() })
        loadItems(501)
        add(items[0])
        assertEquals(false, runBlocking { viewModel.shouldListBeCreated() })
        assertEquals(1, logs("Telemeter").count { it.startsWith("SavingsAddToListEvent") && "fromSearch=false" in it })
        add(items[0].copy(circularItemId = 99))
        assertEquals(1, logs("Telemeter").size)
        assertEquals(1, logs("WeeklyAdCircularsViewModel").size)
        viewModel.onWeeklyAdItemAction(0, items[0], ItemAction.INCREMENT, 1).await()
        idleUntil { quantities["Honey Ham"] == 2 }
        viewModel.onWeeklyAdItemAction(0, items[1], ItemAction.ADD, 0).await()
        idleUntil { quantities == mapOf("Honey Ham" to 2, "Gala Apples" to 1) }
        viewModel.onWeeklyAdItemAction(0, items[0], ItemAction.DECREMENT, 1).await()
        idleUntil { quantities["Honey Ham"] == 0 }
        viewModel.getItemsIdsForItemsInShoppingList(viewModel.currentWeeklyAdItemsWithCountsLiveData.value).await()
        assertEquals(listOf(12L), viewModel.itemIdsInShoppingListLiveData.value)
    }

    @Test
    fun findStoreGivesAddressLineOrNull() {
        val address = viewModel.findStore(store).apply { observeForever {} }
        idleUntil { address.value != null }
        assertEquals("120 Main Street, Springfield, OR 97477", address.value)
        viewModel.findStore(StoreId("999", "1"))
        idleUntil { address.value == null }
    }

    @Test
    fun flyerAndItemById() = runBlocking {
        assertEquals(11, viewModel.getWeeklyAdFlyer(9001, "token", "1").first()!!.getJSONObject(0).getInt("itemId"))
        assertEquals("Gala Apples", viewModel.getWeeklyAdItemById(store, 501, 12).first()!!.title)
        assertEquals(null, viewModel.getWeeklyAdItemById(store, 502, 12).first())
    }

    @Test
    fun qualifyingProductsChangeListOrCartAndReportTheScope() {
        loadItems(501)
        val product = CartProduct("0001", "Honey Ham")
        viewModel.handleItemAction(0, product, ItemAction.ADD, 0, items[0], ModalityType.PICKUP).await()
        viewModel.handleItemAction(0, product, ItemAction.ADD_TO_LIST, 0, items[1], ModalityType.PICKUP).await()
        val cart = JSONArray(runBlocking { app.backend.call("/cart/items") }).getJSONObject(0)
        assertEquals("0001 1", "${cart["id"]} ${cart["qty"]}")
        assertEquals(1, JSONArray(runBlocking { app.backend.call("/list/items") }).length())
        viewModel.handleQualifyingProductClick(2, product, items[0], false)
        assertEquals("list", logs("AnalyticsManager").last().substringAfter("scope=weekly ads ").substringBefore(" "))
        viewModel.searchOpen = true
        idleUntil { viewModel.searchOpen }
        assertEquals("weekly ads search qualifying products", viewModel.getProductAnalytic(2, product, items[0])!!.scope)
    }

    @Test
    fun analyticsCallsReachTheSinks() {
        loadItems(501)
        viewModel.sendAdClickedAnalytics(0, 9001, "Weekly Ad")
        idleUntil { true }
        viewModel.sendAdClickedAnalytics(0, 9001, "Weekly Ad")
        viewModel.sendAdClickedAnalytics(1, 9002, "Holiday Savings")
        assertEquals(2, logs("Telemeter").count { it.startsWith("SelectAdEvent") })
        viewModel.logViewProductScenario(items[0])
        viewModel.sendInitAppAnalytics(AnalyticsPageName.HomePages.Home)
        viewModel.sendViewProductScenarioAnalytics(0, items[0], "ham")
        assertEquals(listOf("InitAppScenario", "ViewProductScenario"), logs("AnalyticsManager").map { it.substringBefore("(") })
        assertEquals("ViewProductEvent", logs("Telemeter").last().substringBefore("("))
        viewModel.logShopNowScenario(items[0])
        viewModel.logAddToListScenario(items[0])
        viewModel.sendPrintViewSearchScenario("ham", listOf(RectF()))
        viewModel.sendPrintViewStartNavigateScenario("print view", "https://example.com/item")
        assertEquals(
            listOf("shop now", "add to list", "print view search", "start navigate"),
            logs("BehavioralAnalytics").map { it.substringAfter("scenario=").substringBefore(",") }
        )
    }

    @Test
    fun settingsAndNetworkStatus() {
        assertEquals("https://taltelin.example.com/es/weeklyad", viewModel.getSavingsSpanishLink())
        assertEquals(true, viewModel.isQualifyingProductsEnabled)
        assertEquals(store, viewModel.getActiveStoreId())
        assertEquals(ModalityType.PICKUP, viewModel.getActiveModalityType())
        viewModel.networkStatusLiveData.observeForever {}
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onLost(connectivityManager.activeNetwork!!) }
        idleUntil { viewModel.networkStatusLiveData.value == NetworkStatus.Unavailable }
    }
}
