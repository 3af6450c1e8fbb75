/*
 * Forwards error logs to Android's Log, sending an empty message in place of null.
 */
package com.taltelin.mobile.util.log

object Log {
    fun e(tag: String?, message: String?) {
        android.util.Log.e(tag, message.orEmpty())
    }
}
