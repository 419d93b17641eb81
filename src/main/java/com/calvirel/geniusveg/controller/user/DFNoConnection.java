/*
 * Builds an alert with a title, a message and a single Retry button, and tapping that button calls
 * the listener.
 */
package com.calvirel.geniusveg.controller.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvirel.geniusveg.R;

/*******************************************************
 * DialogFragment shown when the cumulative data can't be downloaded; Retry asks again
 */
public class DFNoConnection extends DialogFragment
{
    public interface DFNoConnectionListener
    {
        void retryConnection();
    }

    /**
     * Set by the host. Retry does nothing while it is null, though the dialog still closes as the
     * AlertDialog button default.
     */
    public DFNoConnectionListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_no_connection);
        builder.setMessage(R.string.txt_no_connection);
        builder.setPositiveButton(R.string.button_retry,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null)
                        listener.retryConnection();
                }
            });
        return builder.create();
    }
}
