/*
 * Turns the loadhistory reply into History rows for the shared request-list screen.
 * FragmentRequestList fetches the JSON on each resume and calls showData, which rebuilds the
 * history list and gives the fragment a fresh ListAdapter.
 */
package com.velvovel.pep.ceres;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request the logged-in user may see, newest first; a tap opens DetailHistoryActivity.
 */
public class FragmentHistory extends FragmentRequestList {
    ArrayList<History> history = new ArrayList<>();

    public FragmentHistory() {
        super("android/loadhistory/", DetailHistoryActivity.class);
    }

    @Override
    void showData(JSONArray result) throws JSONException {
        // The list is cleared first because every resume reloads it in full; without this, each
        // return to the screen would append the same rows again.
        history.clear();
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject_loop = result.getJSONObject(i);
            History item = new History();
            // getString throws when a key is missing, which stops the fill partway;
            // FragmentRequestList catches and logs that exception.
            item.id_request = jsonObject_loop.getString("id_request");
            item.tanggal = jsonObject_loop.getString("tanggal");
            item.judul = jsonObject_loop.getString("judul");
            item.requestor = jsonObject_loop.getString("requestor");
            item.status = jsonObject_loop.getString("status");
            history.add(item);
        }
        list.setAdapter(new ListAdapter(this));
    }
}
