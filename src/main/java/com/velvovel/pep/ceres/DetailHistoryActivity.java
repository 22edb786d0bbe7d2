/*
 * Shows the details of one request fetched from the server by id. onCreate takes the id from the
 * launching intent or from saved state and starts GetJSON. Its background step downloads the
 * response text, and onPostExecute puts that text into textViewJSON. extractJSON then reads it
 * back from that view, parses the result array and calls showData, which fills the header views
 * from the first row, colors the status by its code and adds one text line per item row.
 * onSaveInstanceState saves the id so a recreated screen fetches the same request.
 */
package com.velvovel.pep.ceres;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.pep.ceres.helper.SQLiteHandler;
import com.velvovel.pep.ceres.helper.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailHistoryActivity extends AppCompatActivity {
    private SQLiteHandler db;
    private SessionManager session;

    public static final String MY_JSON ="MY_JSON";

    /**
     * JSON keys: JSON_ARRAY names the top-level array and the rest name fields read from its rows.
     */
    private static final String JSON_ARRAY ="result";
    private static final String assmanager = "assmanager";
    private static final String tanggal = "tanggal";
    private static final String tanggal_log = "tanggal_pencatatan";
    private static final String tanggal_setuju = "tanggal_persetujuan";
    private static final String requestor = "requestor";
    private static final String occasion = "occasion_name";
    private static final String keperluan = "keperluan";
    private static final String location = "location";
    private static final String jenis_permintaan = "jenis_permintaan";
    private static final String note = "note";
    private static final String no_request = "no_request";
    private static final String status = "status";
    private static final String nostatus = "nostatus";
    private static final String num_request = "num_request";

    private TextView textViewJSON;
    private String myJSONString, jenispermintaan, no_status, numrequest;
    private TextView textAtasan, textTanggal, textLogdate, textApprovaldate, textRequestor, textTipeKegiatan, textJudul, textLokasi, textCatatan, textNoRequest, textStatus;
    private Button button_approve, button_reject;
    private JSONArray users = null;
    /**
     * Index of the row used for the header fields; it stays 0 here.
     */
    private int TRACK = 0;
    private TableLayout globalHolder;
    private String id_request;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailhistorypage);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        textViewJSON = findViewById(R.id.textViewJSON);
        textTanggal = findViewById(R.id.textTanggal);
        textLogdate = findViewById(R.id.textLogdate);
        textApprovaldate = findViewById(R.id.textApprovaldate);
        textRequestor = findViewById(R.id.textRequestor);
        textAtasan = findViewById(R.id.textAtasan);
        textTipeKegiatan = findViewById(R.id.textTipeKegiatan);
        textLokasi = findViewById(R.id.textLokasi);
        textCatatan = findViewById(R.id.textCatatan);
        textJudul = findViewById(R.id.judul);
        textNoRequest = findViewById(R.id.no_request);
        textStatus = findViewById(R.id.status);
        globalHolder = findViewById(R.id.global_holder);
        button_approve = findViewById(R.id.button_setuju);
        button_reject = findViewById(R.id.button_tolak);

        textViewJSON.setMovementMethod(new ScrollingMovementMethod());

            Intent i = getIntent();
            // On a fresh start the id comes from the intent extras, and after recreation from the
            // saved bundle. Without extras it stays null, and the string concatenation below then
            // puts the text null into the path.
            if (savedInstanceState == null) {
                Bundle extras = i.getExtras();
                if (extras == null) {
                    id_request= null;
                } else {
                    id_request= extras.getString("ID_REQUEST");
                }
            } else {
                id_request= (String) savedInstanceState.getSerializable("ID_REQUEST");
            }


        // The path is appended straight to the url resource, so that base needs a trailing slash.
        getJSON(this.getString(R.string.url)+"android/viewdetail/"+id_request);
    }

    private void extractJSON(){
        // The text set by onPostExecute is read back from the view, so the view serves as the
        // hand-off between download and parsing.
        myJSONString = textViewJSON.getText().toString();

        try {
            JSONObject json = new JSONObject(myJSONString);
            // getJSONArray throws if result is missing or not an array; the trace is printed and
            // users keeps its earlier value, null on first load.
            users = json.getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showData();
    }

    private void showData(){
        // nothing was loaded, e.g. the request failed
        if (users == null) {
            Toast.makeText(getApplicationContext(),"Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Every getString below throws JSONException on a missing key. That skips the
            // remaining fields and the item list, while the fields already set stay as they are.
            JSONObject jsonObject = users.getJSONObject(TRACK);

            textAtasan.setText(jsonObject.getString(assmanager));
            textTanggal.setText(jsonObject.getString(tanggal));
            textLogdate.setText(jsonObject.getString(tanggal_log));
            // Exactly this one approval-date string is shown as a dash; any other value is shown
            // as sent.
            if (jsonObject.getString(tanggal_setuju).equals("01 Jan 1970 - 07:00")) {
                textApprovaldate.setText("-");
            }
            else {
                textApprovaldate.setText(jsonObject.getString(tanggal_setuju));
            }
            textRequestor.setText(jsonObject.getString(requestor));
            textTipeKegiatan.setText(jsonObject.getString(occasion));
            textJudul.setText(jsonObject.getString(keperluan));
            textLokasi.setText(jsonObject.getString(location));
            textCatatan.setText(jsonObject.getString(note));
            textNoRequest.setText(jsonObject.getString(no_request));
            textStatus.setText(jsonObject.getString(status));
            no_status = jsonObject.getString(nostatus);
            numrequest = jsonObject.getString(num_request);
            // num_request in the first row tells how many rows to list as items.
            int numrequest_in = Integer.valueOf(numrequest.toString());

            // Each status code from 1 to 6 sets its own text and background color pair; codes 4
            // and 5 share a background, and any other code keeps the layout's colors.
            if(no_status.equals("1")){
                textStatus.setTextColor(Color.parseColor("#0a83bc"));
                globalHolder.setBackgroundColor(Color.parseColor("#e2f3fb"));

            }else if(no_status.equals("2")){
                textStatus.setTextColor(Color.parseColor("#065e0a"));
                globalHolder.setBackgroundColor(Color.parseColor("#dffbe1"));
            }else if(no_status.equals("3")){
                textStatus.setTextColor(Color.parseColor("#bc120a"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9e4e3"));

            }else if(no_status.equals("4")){
                textStatus.setTextColor(Color.parseColor("#ff8003"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9e6d4"));
            }
            else if(no_status.equals("5")){
                textStatus.setTextColor(Color.parseColor("#780389"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9e6d4"));
            }
            else if(no_status.equals("6")){
                textStatus.setTextColor(Color.parseColor("#780389"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9f9d4"));
            }

            LinearLayout myLayout = findViewById(R.id.textDetail);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(5,5,5,5);
            // Views are held in an array sized by the item count. A count larger than the number
            // of rows makes getJSONObject throw at the first missing index, leaving the lines
            // added before it.
            TextView[] pairs = new TextView[numrequest_in];

            for(int i=0; i<numrequest_in; i++)
            {
                JSONObject jsonObject_loop = users.getJSONObject(i);
                // optString returns an empty string for a missing key, so an absent field leaves a
                // gap instead of stopping the loop.
                String jenispermintaan = jsonObject_loop.optString(jenis_permintaan).toString();
                String quantity = jsonObject_loop.optString("quantity").toString();
                String goods_unit = jsonObject_loop.optString("goods_unit").toString();

                pairs[ i ] = new TextView(this);
                pairs[ i ].setTextSize(16);
                pairs[ i ].setLayoutParams(lp);
                pairs[ i ].setId( i);
                // Each line reads quantity, unit, then type, e.g. 2, box and Paper give 2 box -
                // Paper.
                pairs[ i ].setText(quantity+" "+goods_unit+" - "+jenispermintaan);
                myLayout.addView(pairs[ i ]);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getJSON(final String url){
        class GetJSON extends AsyncTask<String,Void,String> {
            ProgressDialog loading;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown indeterminate and cancelable; cancelling only hides the dialog, and
                // onPostExecute still runs and dismisses it.
                loading = ProgressDialog.show(DetailHistoryActivity.this,"Please Wait...","Loading Content", true, true);
            }

            @Override
            protected String doInBackground(String... params) {
                String uri = params[0];
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(uri);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();

                    bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    // A newline is added after each line, and trim drops the last one and any
                    // surrounding whitespace.
                    while((json = bufferedReader.readLine())!= null){
                        sb.append(json+"\n");
                    }

                    return sb.toString().trim();

                }catch(Exception e){
                    // Any failure, including a bad URL or an HTTP error status from
                    // getInputStream, yields null. setText(null) then leaves the view empty,
                    // parsing fails and showData reports the load failure.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread, so the views can be updated directly here.
                loading.dismiss();
                textViewJSON.setText(s);
                extractJSON();
            }
        }

        GetJSON gj = new GetJSON();
        // execute runs doInBackground on a worker thread with the url as params[0].
        gj.execute(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the screen is recreated.
        outState.putSerializable("ID_REQUEST", id_request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the menu shown.
        return true;
    }
}
