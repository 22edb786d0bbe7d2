/*
 * Turns the loadrequest reply into Countries rows for the shared request-list screen.
 * FragmentRequestList fetches on each resume and calls showData, which rebuilds the countries list
 * and sets a fresh ListAdapterforView.
 */
package com.velvovel.pep.ceres;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests waiting for the logged-in user; a tap opens DetailRequestActivity.
 */
public class FragmentView extends FragmentRequestList {
    ArrayList<Countries> countries = new ArrayList<>();

    public FragmentView() {
        super("android/loadrequest/", DetailRequestActivity.class);
    }

    @Override
    void showData(JSONArray result) throws JSONException {
        // Cleared because each resume reloads the full list; otherwise the rows would repeat after
        // every return from DetailRequestActivity.
        countries.clear();
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject_loop = result.getJSONObject(i);
            Countries country = new Countries();
            country.id_request = jsonObject_loop.getString("id_request");
            country.tanggal = jsonObject_loop.getString("tanggal");
            country.judul = jsonObject_loop.getString("judul");
            country.requestor = jsonObject_loop.getString("requestor");
            country.status = jsonObject_loop.getString("status");
            countries.add(country);
        }
        list.setAdapter(new ListAdapterforView(this));
    }
}
