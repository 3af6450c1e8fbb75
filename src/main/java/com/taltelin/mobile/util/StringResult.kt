/*
 * Holds a string resource id for later lookup, so code without a Context can hand back text.
 */
package com.taltelin.mobile.util

import android.content.Context
import androidx.annotation.StringRes

data class StringResult(@StringRes val resId: Int) {
    fun asString(context: Context) = context.getString(resId)
}
