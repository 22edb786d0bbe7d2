/*
 * Builds a dialog with one number field per item listed in its arguments, each under a bold
 * caption with the item name. The arguments give the message title, request_num and the numbered
 * product titles. The rows are built in code into a vertical LinearLayout that becomes the dialog
 * view. After the dialog is shown, the positive button's click handling is replaced so that
 * pressing it does not close the dialog.
 */
package com.velvovel.pep.ceres;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFragmentPrice extends DialogFragment {
    private String vendor, id_vendor, title, text, product_title;
    private String id_request;
    JSONArray jsonarray;
    JSONObject jsonobject;
    private int count = 0;
    private int request_num = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        title = getArguments().getString("title");
        id_request = getArguments().getString("id_request");
        // getInt gives 0 when request_num is missing, so the loop adds no rows.
        request_num = getArguments().getInt("request_num");

        View view = inflater.inflate(R.layout.dialog_price, null);

        final EditText price = view.findViewById(R.id.item_added);

        // set dynamic editText

        LinearLayout layout = new LinearLayout(getActivity().getApplicationContext());

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);


        for(int i=0; i<request_num; i++) {

            // Receive bundle product_title
            String product_title = getArguments().getString("product_title_" + i);

            // Add Edit Text
            EditText et = new EditText(getActivity().getApplicationContext());
            et.setBackgroundResource(R.drawable.input_border);
            // TYPE_CLASS_NUMBER limits the keyboard to digits.
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setTextColor(Color.BLACK);


            // Add Text View


            TextView tv1 = new TextView(getActivity().getApplicationContext());
            // 9sp is converted to pixels with the current font scale, then set with
            // COMPLEX_UNIT_PX so it is not scaled twice.
            float myTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,9,getContext().getResources().getDisplayMetrics());

            tv1.setText(product_title);
            tv1.setTextColor(Color.BLACK);
            // Side padding goes through dpToPx while the top 15 and bottom 5 are raw pixels.
            tv1.setPadding(dpToPx(25), 15, dpToPx(25), 5);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myTextSize);
            tv1.setAllCaps(true);
            tv1.setTypeface(Typeface.DEFAULT_BOLD);

            LinearLayout.LayoutParams tv1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            etParams.setMargins(dpToPx(25),0,dpToPx(25),0);

            // add items to linear layout
            layout.addView(tv1, tv1Params);
            layout.addView(et, etParams);
        }

        // Html.fromHtml renders any tags in the title argument inside the message.
        builder.setMessage(Html.fromHtml(title)).setView(layout)
                .setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The button exists only once the dialog is shown, so its listener is replaced here. This
        // bypasses the builder's empty listener and AlertDialog's automatic dismiss.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Boolean wantToCloseDialog = false;
                        if (wantToCloseDialog)
                            alertDialog.dismiss();
                        //else dialog stays open.
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * Converts dp to pixels with the system display density and truncates, e.g. 25 dp at density
     * 1.5 gives 37.5, returned as 37.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
