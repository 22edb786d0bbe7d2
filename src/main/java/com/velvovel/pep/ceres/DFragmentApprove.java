/*
 * A confirmation dialog for a request. The caller puts an HTML message under "title" and a role
 * code under "role" in the arguments. The positive button calls
 * DetailRequestActivity.onApproveDialog on a new thread. The dialog must be shown from a
 * DetailRequestActivity, because the click handler casts its host activity to that class.
 */
package com.velvovel.pep.ceres;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;

public class DFragmentApprove extends DialogFragment{
	private String title;
	private int role;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		title = getArguments().getString("title");
		role = getArguments().getInt("role");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Role 3 gets the label "Terima" and every other role gets "Setujui". Either button closes
        // the dialog, and the negative one does nothing more.
        builder.setMessage(Html.fromHtml(title)).setPositiveButton(role == 3 ? "Terima" : "Setujui", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DetailRequestActivity activity = (DetailRequestActivity) getActivity();
                // The request is sent off the UI thread; the activity shows its outcome.
                new Thread(new Runnable() {
                    public void run() {
                        activity.onApproveDialog();
                    }
                }).start();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        return builder.create();
    }
}
