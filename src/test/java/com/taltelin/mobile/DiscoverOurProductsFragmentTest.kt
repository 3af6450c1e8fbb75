/*
 * Robolectric tests of the home screen's product carousel. Each test builds HomeActivity, and the
 * view lookups are getters, so they find fresh views after recreate. The tests cover the header
 * and action each page shows, the screen each action opens, a toggle removing a page, and a
 * restart adding no second LiveData observer.
 */
package com.taltelin.mobile

import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.taltelin.mobile.favorites.view.controller.FavoritesActivity
import com.taltelin.mobile.home.HomeActivity
import com.taltelin.mobile.home.carousels.DiscoverOurProductsFragment
import com.taltelin.mobile.home.common.view.domain.DiscoverOurProductState
import com.taltelin.mobile.home.common.view.viewmodels.DiscoverOurProductsViewModel
import com.taltelin.mobile.purchasehistory.recentitems.RecentItemsActivity
import com.taltelin.mobile.yellowtag.ui.controller.YellowTagItemsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscoverOurProductsFragmentTest {
    private val controller = Robolectric.buildActivity(HomeActivity::class.java)
    private val root get() = controller.get().window.decorView
    private val pager get() = root.requireViewById<ViewPager>(R.id.carousel_view_pager)
    private val header get() = texts(root.requireViewById(R.id.carousel_header))
    private val actionButton get() = root.requireViewById<View>(R.id.carousel_action_button)
    private val action get() = texts(actionButton)
    private val fragment get() = controller.get().supportFragmentManager.findFragmentByTag(DiscoverOurProductsFragment.FRAGMENT_TAG)!!
    /**
     * Returns the fragment's existing view model rather than a new one, so state pushed in the
     * test reaches the screen.
     */
    private val viewModel get() = ViewModelProvider(fragment, app.viewModelFactory)[DiscoverOurProductsViewModel::class.java]

    private fun showPage(position: Int) {
        pager.currentItem = position
        // Runs queued main-thread work so that the page change has taken effect before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeShowsCarouselWhoseSwipeChangesActionAndResetsTitle() {
        controller.setup()
        assertEquals(listOf("Discover our products for pickup"), header)
        assertEquals(listOf("[Start my cart]"), action)
        showPage(1)
        assertEquals(listOf("[Shop sales items]"), action)
        assertEquals(listOf("Discover our products"), header)
        assertEquals(3, pager.adapter!!.count)
        // Turning the toggle off counts only once the activity is recreated, since the page count
        // is read at creation.
        app.configurationComponent.settings.getJSONObject("toggles").put("RecentItemsOnHome", false)
        controller.recreate()
        assertEquals(2, pager.adapter!!.count)
    }

    @Test
    fun actionOpensEachPageScreenButNothingWhileLoading() {
        controller.setup()
        // Page order decides the screen: favorites, then sales items, then recent items.
        listOf(FavoritesActivity::class, YellowTagItemsActivity::class, RecentItemsActivity::class).forEachIndexed { page, screen ->
            showPage(page)
            actionButton.performClick()
            // nextStartedActivity removes the intent it returns, so each check sees only the
            // latest start.
            assertEquals(screen.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        }
        assertEquals(3, logs("BehavioralAnalytics").count { "usageContext=shop all items" in it })
        // In the loading state the action button must start nothing.
        viewModel.onViewChanged(DiscoverOurProductState.LOADING)
        actionButton.performClick()
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun restartLeavesOneObserverPerLiveData() {
        controller.setup().pause().stop().restart().start().resume()
        // Reads LiveData's private observer map by reflection; exactly one entry per LiveData
        // shows that the restart did not observe again.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        listOf(viewModel.stateLiveData, viewModel.lafHeaderUpdatedLiveData).forEach {
            assertEquals(1, (observers.get(it) as androidx.arch.core.internal.SafeIterableMap<*, *>).size())
        }
    }
}
