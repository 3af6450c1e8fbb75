/*
 * Injectable builder of the explicit intent for RecentItemsActivity; the caller starts it, and
 * nothing is started here.
 */
package com.taltelin.mobile.purchasehistory

import android.content.Context
import android.content.Intent
import com.taltelin.mobile.purchasehistory.recentitems.RecentItemsActivity
import javax.inject.Inject

class PurchaseHistoryEntryPoint @Inject constructor() {
    fun intentForRecentItems(context: Context) = Intent(context, RecentItemsActivity::class.java)
}
