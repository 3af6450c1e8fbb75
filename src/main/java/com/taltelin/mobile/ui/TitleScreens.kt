/*
 * Generic screens. TitleActivity titles itself and fills its window with one text view, and
 * TitleFragment shows the text given to newInstance.
 */
package com.taltelin.mobile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** A screen of another part of the app: it shows its title and the extras it was given. */
open class TitleActivity(@StringRes private val titleRes: Int) : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(titleRes)
        val extras = intent.extras
        // The first line is the title, followed by one "key: value" line per extra, so
        // EXTRA_GUEST_FLOW set to true shows as "EXTRA_GUEST_FLOW: true"; with no extras only the
        // title remains.
        val lines = listOf(getString(titleRes)) + extras?.keySet().orEmpty().map { "$it: ${extras?.get(it)}" }
        setContentView(TextView(this).apply { text = lines.joinToString("\n") })
    }
}

class TitleFragment : Fragment() {
    /**
     * Needs the TITLE argument, so create it only through newInstance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = requireArguments().getString(TITLE) }

    companion object {
        private const val TITLE = "TITLE"

        fun newInstance(title: String) = TitleFragment().apply { arguments = Bundle().apply { putString(TITLE, title) } }
    }
}
