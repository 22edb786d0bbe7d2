/*
 * Confirmation dialog whose positive button calls the hosting activity's onCancelDialog on a new
 * thread. The title and id come from the fragment arguments. Only the title is used, bolded inside
 * a message built as HTML from two string resources.
 */
package com.velvovel.pep.ceres;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;

public class DFragmentCancel extends DialogFragment{
	private String title, id_request, status, result;
	private final String USER_AGENT = "Mozilla/5.0";

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		title = getArguments().getString("title");
		id_request = getArguments().getString("id_request");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml(getString(R.string.what)+" <b>"+title+"</b> "+getString(R.string.will_cancel))).setPositiveButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Casting assumes the dialog is shown from DetailRequestActivity; any other host
                // throws ClassCastException here, before the thread starts.
                DetailRequestActivity activity = (DetailRequestActivity) getActivity();
                // The request is sent off the UI thread; the activity shows its outcome.
                new Thread(new Runnable() {
                    public void run() {
                        activity.onCancelDialog();
                    }
                }).start();
            }
        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            // The negative button only closes the dialog, which AlertDialog does by itself.
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });
        
        return builder.create();
    }

	public interface EditNameDialogListener {
	    void onApproveDialog();
	}
}
