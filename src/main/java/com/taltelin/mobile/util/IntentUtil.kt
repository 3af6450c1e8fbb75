/*
 * Builds view and dial intents without starting them; the dial intent opens the dialer with the
 * number filled in rather than placing the call.
 */
package com.taltelin.mobile.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtil {
    fun buildIntentForOpeningWebpage(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    fun buildIntentForDialingPhoneNumber(context: Context?, phoneNumber: String) =
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
}
