package com.taltelin.mobile.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.taltelin.mobile.R

/** A message with an OK button, whose tap calls the listener with the given `which`. */
class AlertDialogFragment : DialogFragment() {
    private var listener: DialogInterface.OnClickListener? = null
    private var which = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString(TITLE)).setMessage(requireArguments().getString(MESSAGE))
        .setPositiveButton(R.string.common_ok) { dialog, _ -> listener?.onClick(dialog, which) }.create()

    class Builder(private val title: String, private val message: String) {
        private var cancelable = true
        private var listener: DialogInterface.OnClickListener? = null
        private var which = 0

        fun withCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun withClickListener(listener: DialogInterface.OnClickListener, which: Int) = apply {
            this.listener = listener
            this.which = which
        }

        fun build() = AlertDialogFragment().also {
            it.arguments = bundleOf(TITLE to title, MESSAGE to message)
            it.isCancelable = cancelable
            it.listener = listener
            it.which = which
        }
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"

        fun alertDialogFragment(title: String, message: String) = Builder(title, message)
    }
}
