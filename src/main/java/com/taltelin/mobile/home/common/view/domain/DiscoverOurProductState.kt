/*
 * States of the discover carousel, each holding the string resource for its action button text.
 * LOADING is the view model's starting state.
 */
package com.taltelin.mobile.home.common.view.domain

import androidx.annotation.StringRes
import com.taltelin.mobile.R

enum class DiscoverOurProductState(@StringRes val actionTextRes: Int) {
    LOADING(R.string.discover_action_loading),
    START_MY_CART(R.string.discover_action_start_my_cart),
    SALES_ITEM(R.string.discover_action_sales_items),
    RECENT_ITEMS(R.string.discover_action_recent_items)
}
