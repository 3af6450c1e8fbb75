/*
 * A pager adapter for the discover carousel. It builds the page list in a fixed order and maps
 * each page state to its fragment.
 */
package com.taltelin.mobile.home.carousels.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.taltelin.mobile.R
import com.taltelin.mobile.home.common.view.domain.DiscoverOurProductState
import com.taltelin.mobile.purchasehistory.recentitems.RecentItemsFragmentProvider
import com.taltelin.mobile.ui.TitleFragment

class DiscoverProductsFragmentAdapter(
    private val context: Context,
    pageSize: Int,
    fragmentManager: FragmentManager,
    private val recentItemsFragmentProvider: RecentItemsFragmentProvider
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * take keeps the first pageSize states in this order, so 2 gives start my cart and sales
     * items. A size above three keeps all of them, and a negative size throws.
     */
    private val pages = listOf(
        DiscoverOurProductState.START_MY_CART,
        DiscoverOurProductState.SALES_ITEM,
        DiscoverOurProductState.RECENT_ITEMS
    ).take(pageSize)

    /**
     * The position must be below getCount, or the list lookup throws.
     */
    fun getItemFromPosition(position: Int) = pages[position]

    override fun getCount() = pages.size

    /**
     * Recent items come from the provider. Sales items and start my cart each get a title
     * fragment, the latter with the favorites title.
     */
    override fun getItem(position: Int): Fragment = when (pages[position]) {
        DiscoverOurProductState.RECENT_ITEMS -> recentItemsFragmentProvider.recentItemsFragment(context)
        DiscoverOurProductState.SALES_ITEM -> TitleFragment.newInstance(context.getString(R.string.sales_items_title))
        else -> TitleFragment.newInstance(context.getString(R.string.favorites_title))
    }
}
