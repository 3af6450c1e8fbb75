/*
 * A reusable OK dialog. Builder creates the fragment at once with the title and message in its
 * arguments, and each with call changes that same instance, so build returns it and calling build
 * twice gives the same object. Subclasses override title and message to supply their text without
 * those arguments.
 */
package com.taltelin.mobile.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.taltelin.mobile.R

/** A title and message with an OK button, whose tap calls the listener with the given `which`. */
open class AlertDialogFragment : DialogFragment() {
    /**
     * Set only through Builder and kept in fields rather than in the arguments bundle; with no
     * listener, OK only closes the dialog.
     */
    private var listener: DialogInterface.OnClickListener? = null
    private var which = 0

    open fun title(): String? = requireArguments().getString(TITLE)

    open fun message(): String? = requireArguments().getString(MESSAGE)

    /**
     * title and message are read once, when the dialog is built; OK passes the stored which rather
     * than the button's own id.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title()).setMessage(message())
        .setPositiveButton(R.string.common_ok) { dialog, _ -> listener?.onClick(dialog, which) }.create()

    class Builder(private val title: String, private val message: String) {
        private val fragment = AlertDialogFragment().apply { arguments = bundleOf(TITLE to title, MESSAGE to message) }

        fun withCancelable(cancelable: Boolean) = apply { fragment.isCancelable = cancelable }

        fun withClickListener(listener: DialogInterface.OnClickListener, which: Int) = apply {
            fragment.listener = listener
            fragment.which = which
        }

        fun build() = fragment
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"

        fun alertDialogFragment(title: String, message: String) = Builder(title, message)
    }
}
