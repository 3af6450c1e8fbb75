/*
 * A titled screen whose companion builds the explicit intent that starts it.
 */
package com.taltelin.mobile.customerfeedback.view

import android.content.Context
import android.content.Intent
import com.taltelin.mobile.R
import com.taltelin.mobile.ui.TitleActivity

class AppFeedbackActivity : TitleActivity(R.string.app_feedback_title) {
    companion object {
        fun buildIntent(context: Context) = Intent(context, AppFeedbackActivity::class.java)
    }
}
