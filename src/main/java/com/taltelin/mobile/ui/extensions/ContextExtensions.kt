/*
 * Starts an activity or, when no app can handle the intent, shows the error text as a long toast;
 * other failures still propagate.
 */
package com.taltelin.mobile.ui.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast

fun Context.startIntentOrShowError(intent: Intent, error: String) {
    try {
        startActivity(intent)
    } catch (exception: ActivityNotFoundException) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }
}
