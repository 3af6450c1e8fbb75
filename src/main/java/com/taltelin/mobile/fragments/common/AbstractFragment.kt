/*
 * A base fragment that has the application inject its dependencies in onAttach, before
 * super.onAttach. The fields are therefore set before onCreate or any view code runs.
 */
package com.taltelin.mobile.fragments.common

import android.content.Context
import androidx.fragment.app.Fragment
import com.taltelin.mobile.TaltelinApplication

abstract class AbstractFragment : Fragment() {
    override fun onAttach(context: Context) {
        (context.applicationContext as TaltelinApplication).inject(this)
        super.onAttach(context)
    }
}
