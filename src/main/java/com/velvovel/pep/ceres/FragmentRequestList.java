/*
 * Shared base of the request lists. A subclass names its server path and its detail screen, and
 * onCreateView builds the ListView with its tap handler. onResume then fetches the list in an
 * AsyncTask and passes the parsed "result" array to the subclass's showData on the main thread.
 * The list field is set in onCreateView, which runs before onResume, so showData can always reach
 * it. A failed download, or a reply without the array, leaves the list as it was.
 */
package com.velvovel.pep.ceres;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovel.pep.ceres.helper.SQLiteHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of requests loaded from url + path + uid. It reloads each time the screen shows again, so
 * a request changed on a detail screen shows its new state; a tap opens the detail screen with
 * ID_REQUEST = that row's id_request.
 */
public abstract class FragmentRequestList extends Fragment {
    private static final String JSON_ARRAY = "result";

    private String path;
    private Class<?> detail;
    ListView list;

    /**
     * Package-private, so only subclasses in this package pass a path such as
     * "android/loadrequest/" and the activity class a tap opens.
     */
    FragmentRequestList(String path, Class<?> detail) {
        this.path = path;
        this.detail = detail;
    }

    /**
     * Fills the list from the "result" array and sets the adapter.
     */
    abstract void showData(JSONArray result) throws JSONException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), detail);
                // The id is read from the tapped row's own id_request TextView. Every row layout
                // the subclasses' adapters inflate must therefore hold a TextView with that id.
                i.putExtra("ID_REQUEST", ((TextView) view.findViewById(R.id.id_request)).getText().toString());
                startActivity(i);
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The uid is read here on every resume, so the list always uses whichever user is stored
        // after the latest login.
        String uid = new SQLiteHandler(getActivity().getApplicationContext()).getUserDetails().get("uid");
        // With uid "7" on the request list, this fetches the R.string.url text followed by
        // android/loadrequest/7.
        getJSON(getString(R.string.url) + path + uid);
    }

    private void getJSON(String url) {
        class GetJSON extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is indeterminate and cancelable. Cancelling only hides it: the
                // download still runs and onPostExecute still fires.
                loading = ProgressDialog.show(getActivity(), "Please Wait...", "Loading Content", true, true);
            }

            @Override
            protected String doInBackground(String... params) {
                String uri = params[0];
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(uri);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();

                    // getInputStream throws for an HTTP error status just as for a network
                    // failure, and both end in the catch below, which returns null.
                    bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }

                    // Lines are joined with newlines and then trimmed, which JSON parsing
                    // tolerates.
                    return sb.toString().trim();

                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                // A null reply means the download failed, and a null activity means the fragment
                // left its screen while loading; in either case nothing is drawn.
                if (s == null || getActivity() == null) {
                    return;
                }
                try {
                    // A reply that is not an object with a "result" array, or a row that lacks a
                    // key, throws JSONException, which is only logged.
                    showData(new JSONObject(s).getJSONArray(JSON_ARRAY));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        GetJSON gj = new GetJSON();
        gj.execute(url);
    }
}
