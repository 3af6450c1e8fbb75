/*
 * Recent items as a full screen and as a fragment, both titled from one string resource; the
 * provider resolves that string through the given context because TitleFragment takes plain text.
 */
package com.taltelin.mobile.purchasehistory.recentitems

import android.content.Context
import com.taltelin.mobile.R
import com.taltelin.mobile.ui.TitleActivity
import com.taltelin.mobile.ui.TitleFragment
import javax.inject.Inject

class RecentItemsActivity : TitleActivity(R.string.recent_items_title)

class RecentItemsFragmentProvider @Inject constructor() {
    fun recentItemsFragment(context: Context) = TitleFragment.newInstance(context.getString(R.string.recent_items_title))
}
