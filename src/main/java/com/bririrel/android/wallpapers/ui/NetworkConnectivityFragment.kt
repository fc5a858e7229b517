package com.bririrel.android.wallpapers.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.bririrel.android.wallpapers.R

/**
 * Reports the OK tap, or a cancel (back press or outside tap), to the host as one
 * onDialogPositiveClick.
 */
class NetworkConnectivityFragment: DialogFragment() {
    internal lateinit var mListener: NoticeDialogListener

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // mListener is assigned only when the context is an Activity.
            if (context is Activity)
                // Instantiate the NoticeDialogListener so we can send events to the host
                mListener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            // The presumptive activity doesn't implement the interface
            throw ClassCastException("$context must implement NoticeDialogListener")
        }

    }

    /* The activity that creates an instance of this dialog fragment must
 * implement this interface in order to receive event callbacks.
 * Each method passes the DialogFragment in case the host needs to query it. */
    interface NoticeDialogListener {
        fun onDialogPositiveClick(dialog: DialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(getString(R.string.network_connectivity_network_message))
        builder.setMessage(R.string.network_connectivity_message)
        builder.setPositiveButton(getString(R.string.network_connectivity_ok_message)) {
            _, _ ->
            mListener.onDialogPositiveClick(this@NetworkConnectivityFragment)

        }

        // Create the AlertDialog object and return it
        return builder.create()
    }
    /**
     * Fragment.onAttach(Context) calls this overload when the host is an Activity, so the listener
     * cast happens here first.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = activity as NoticeDialogListener
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface, throw exception
            throw ClassCastException((activity.toString() + " must implement NoticeDialogListener"))
        }

    }
    /**
     * Back presses and outside taps reach the host as a positive click too.
     */
    override fun onCancel(dialogInterface: DialogInterface) {
        super.onCancel(dialogInterface)
        mListener.onDialogPositiveClick(this@NetworkConnectivityFragment)
    }


}
