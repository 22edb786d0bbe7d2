/*
 * Dialog that lets the user pick one vendor from a spinner, then passes the chosen vendor's id to
 * the hosting activity on a new thread. Names and ids arrive as numbered arguments. The names feed
 * the spinner, and a name-to-id map lets the click turn the selected name back into an id.
 */
package com.velvovel.pep.ceres;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFragmentSpinner extends DialogFragment {
    private String vendor, id_vendor, title, text;
    private String id_request;
    JSONArray jsonarray;
    JSONObject jsonobject;
    private int vendor_num = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        title = getArguments().getString("title");
        id_request = getArguments().getString("id_request");
        // getInt gives 0 when vendor_num is missing, leaving the spinner empty.
        vendor_num = getArguments().getInt("vendor_num");

        View view = inflater.inflate(R.layout.dialog, null);

        final Spinner spin = view.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        final HashMap<String,String> spinnerMap = new HashMap<String,String>();

        // Pairs are read by index, e.g. vendor_num 2 reads vendor_0 with id_vendor_0 and vendor_1
        // with id_vendor_1. A repeated name appears twice in the list, but the map keeps only the
        // last id for it.
        for(int i=0; i<vendor_num; i++) {
            vendor = getArguments().getString("vendor_"+i);
            id_vendor = getArguments().getString("id_vendor_"+i);
            list.add(vendor);
            spinnerMap.put(vendor, id_vendor);
        }

        // The adapter gets a copy of the list in the same order as the loop added names.
        List<String> listCombine = new ArrayList<String>();
        listCombine.addAll(list);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, listCombine);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(dataAdapter);

        builder.setMessage(Html.fromHtml("Silakan pilih pelaksana terlebih dahulu agar <b>"+title+"</b> dapat disetujui.")).setView(view)

                .setPositiveButton("Setujui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The lookup happens on the UI thread; only the id string crosses to the
                        // worker thread.
                        text = spin.getSelectedItem().toString();
                        String vendorId = spinnerMap.get(text);
                        // The host must be DetailRequestActivity, or the cast throws.
                        DetailRequestActivity activity = (DetailRequestActivity) getActivity();
                        // The request is sent off the UI thread; the activity shows its outcome.
                        new Thread(new Runnable() {
                            public void run() {
                                activity.onApproveDialogbyGS(vendorId);
                            }
                        }).start();
                    }
                }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        return builder.create();
    }
}
