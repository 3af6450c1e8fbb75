package com.taltelin.mobile.util

import android.content.Context
import androidx.annotation.StringRes

/** A text for the screen, resolved once a context is at hand. */
data class StringResult(@StringRes val resId: Int) {
    fun asString(context: Context) = context.getString(resId)
}
