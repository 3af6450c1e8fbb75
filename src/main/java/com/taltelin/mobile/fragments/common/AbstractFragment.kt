package com.taltelin.mobile.fragments.common

import android.content.Context
import androidx.fragment.app.Fragment
import com.taltelin.mobile.TaltelinApplication

/** The base of the app's fragments: the application sets their @Inject fields on attach. */
abstract class AbstractFragment : Fragment() {
    override fun onAttach(context: Context) {
        (context.applicationContext as TaltelinApplication).inject(this)
        super.onAttach(context)
    }
}
