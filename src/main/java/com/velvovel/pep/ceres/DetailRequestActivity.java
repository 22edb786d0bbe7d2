/*
 * Shows one request's details, fetched as JSON from the server, and lets the signed-in user act on
 * it according to a role code read from the local user record. onCreate binds the views and
 * buttons, gets the request id from the intent or from saved state, and starts getJSON. The
 * background download is stored in textViewJSON; extractJSON then parses its "result" array into
 * users, and showData fills the fields and shows or hides buttons by status. Each button opens a
 * dialog fragment with a Bundle of arguments, except that role "4" first runs the parallel vendor
 * path (getJSONVendor, extractJSONVendor, showDataVendor), which replaces users. The on*Dialog
 * methods POST a status code and, on success, set RESULT_OK and finish the screen.
 */
package com.velvovel.pep.ceres;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.pep.ceres.helper.SQLiteHandler;
import com.velvovel.pep.ceres.helper.SessionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailRequestActivity extends AppCompatActivity{

    public static final String MY_JSON ="MY_JSON";

    /**
     * Key of the array inside the server's JSON object; both the detail and vendor responses are
     * read through it.
     */
    private static final String JSON_ARRAY ="result";
    /**
     * Keys below name the fields read from each row of the detail array.
     */
    private static final String assmanager = "assmanager";
    private static final String tanggal = "tanggal";
    private static final String tanggal_log = "tanggal_pencatatan";
    private static final String tanggal_setuju = "tanggal_persetujuan";
    private static final String requestor = "requestor";
    private static final String occasion = "occasion_name";
    private static final String keperluan = "keperluan";
    private static final String location = "location";
    private static final String note = "note";
    private static final String no_request = "no_request";
    private static final String num_request = "num_request";
    private static final String status = "status";
    private static final String nostatus = "nostatus";
    private static final String jenis_permintaan = "jenis_permintaan";

    private String role;
    /**
     * no_status and numrequest are filled by showData from the first row; no_status selects the
     * colours and button visibility.
     */
    private String result,no_status,numrequest;
    private TextView textViewJSON,textViewJSONVendor,textTanggal, textLogdate,textApprovaldate,textRequestor,textAtasan, textTipeKegiatan,textJudul, textLokasi, textCatatan, textNoRequest, textStatus, idRequest;
    private String myJSONString, myJSONVendorString,nameVendor,idVendor;
    private String[] nameo;
    private TableLayout globalHolder;
    private Button button_approve, button_reject,button_setPrice, button_cancel;
    /**
     * Parsed rows shared by showData, the price button and showDataVendor. It is null until a
     * parse succeeds, and after a vendor load it holds vendor rows instead of request rows.
     */
    private JSONArray users = null;
    /**
     * Index of the row whose fields fill the header views; it stays 0 in this code.
     */
    private int TRACK = 0;
    /**
     * urlParameters is a field shared by onApproveDialog and onApproveDialogbyGS, so a value set
     * by one call stays until the next assignment.
     */
    private String urlParameters,id_request,judul,productTitle,jenispermintaan;

    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Every dialog fragment is shown through this manager.
     */
    FragmentManager fm = getSupportFragmentManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailrequestpage);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();

        // The role code comes from the "email" entry of the stored user details. Every role check
        // calls equals on it, so the entry must be present.
        role = user.get("email");


        textViewJSON = findViewById(R.id.textViewJSON);
        textViewJSONVendor = findViewById(R.id.textViewJSONVendor);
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
        button_setPrice = findViewById(R.id.button_harga);
        button_cancel = findViewById(R.id.button_batal);

        // Price and cancel start hidden; showData shows cancel only for status "1" with role "1".
        button_setPrice.setVisibility(View.GONE);
        button_cancel.setVisibility(View.GONE);

        // Role "1" never gets approve or reject: they are hidden here and showData hides them
        // again for this role.
        if (role.equals("1")){
            button_approve.setVisibility(View.GONE);
            button_reject.setVisibility(View.GONE);
        }
        // Role "3" sees the approve button relabelled; its click builds a title ending in
        // will_accept rather than will_approve.
        if (role.equals("3")){
            button_approve.setText("Terima");
        }

        // Lets the hidden raw-JSON view scroll if it is ever shown.
        textViewJSON.setMovementMethod(new ScrollingMovementMethod());

        Intent i = getIntent();
        // A fresh start reads ID_REQUEST from the intent extras, and a recreated screen reads the
        // value stored by onSaveInstanceState, so the id survives rotation. With no extras,
        // id_request stays null and the fetch URL ends in "null".
        if (savedInstanceState == null){
            Bundle extras = i.getExtras();
            if (extras == null){
                id_request = null;
            } else {
                id_request = extras.getString("ID_REQUEST");
            }
        } else {
            id_request = (String) savedInstanceState.getSerializable("ID_REQUEST");
        }

        button_setPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try{

                    // The count comes from users.length(), the rows of whichever array was parsed
                    // last. For example, 3 rows give request_num 3 and keys product_title_0 to
                    // product_title_2, each holding that row's jenis_permintaan.
                    int numrequest_in = Integer.valueOf(users.length());

                    DFragmentPrice dFragmentPrice=new DFragmentPrice();
                    dFragmentPrice.show(fm, "Dialog Fragment");
                    Bundle args=new Bundle();
                    args.putString("title", "Tentukan harga satuan untuk isian paket <b>"+textJudul.getText().toString()+"</b> ");
                    args.putString("id_request", id_request);
                    args.putInt("request_num", numrequest_in);

                    for (int i = 0; i<numrequest_in; i++) {
                        JSONObject jsonObject_loop;
                        jsonObject_loop = users.getJSONObject(i);
                        String jenispermintaan = jsonObject_loop.optString(jenis_permintaan).toString();
                        args.putString("product_title_"+i, jenispermintaan);
                    }

                    dFragmentPrice.setArguments(args);

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        button_approve.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Roles "2" and "3" open the same confirm dialog, differing only in the title
                // text, and pass the role as an int. Role "4" fetches the vendor list instead, and
                // any other role does nothing.
                if (role.equals("2")) {

                    DFragmentApprove dFragmentApprove=new DFragmentApprove();
                    dFragmentApprove.show(fm, "Dialog Fragment");
                    Bundle args=new Bundle();

                    args.putString("title", getString(R.string.what)+" <b>"+textJudul.getText().toString()+"</b> "+getString(R.string.will_approve));
                    args.putString("id_request", id_request);
                    args.putInt("role",Integer.parseInt(role));
                    dFragmentApprove.setArguments(args);
                } else if (role.equals("3")) {
                    DFragmentApprove dFragmentApprove=new DFragmentApprove();
                    dFragmentApprove.show(fm, "Dialog Fragment");
                    Bundle args=new Bundle();

                    args.putString("title", getString(R.string.what)+" <b>"+textJudul.getText().toString()+"</b> "+getString(R.string.will_accept));
                    args.putString("id_request", id_request);
                    args.putInt("role",Integer.parseInt(role));
                    dFragmentApprove.setArguments(args);

                } else if (role.equals("4")) {
                    // The vendor download runs asynchronously; the spinner dialog appears only
                    // after showDataVendor parses it.
                    getJSONVendor(getString(R.string.url)+"android/loadvendor");
                }

            }

        });

        button_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Reject is offered to any role that can see the button; the dialog gets the title
                // text and the request id.
                DFragmentDecline dFragmentDecline=new DFragmentDecline();
                dFragmentDecline.show(fm, "Dialog Fragment");
                Bundle args=new Bundle();
                args.putString("title", textJudul.getText().toString());
                args.putString("id_request", id_request);

                dFragmentDecline.setArguments(args);
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Cancel is only reachable when showData made the button visible: status "1" with
                // role "1".
                DFragmentCancel dFragmentCancel=new DFragmentCancel();
                dFragmentCancel.show(fm, "Dialog Fragment");
                Bundle args=new Bundle();
                args.putString("title", textJudul.getText().toString());
                args.putString("id_request", id_request);

                dFragmentCancel.setArguments(args);
            }
        });

        // The detail fetch starts after all listeners are set; the views stay empty until
        // onPostExecute fills them.
        getJSON(getString( R.string.url)+"android/viewdetail/"+id_request);

    }

    /**
     * Sends status 5 with the request id and the chosen vendor id as a form POST to executegs,
     * reads the reply without using it, then sets RESULT_OK and closes on the UI thread. An
     * IOException, which HttpURLConnection also throws from getInputStream for an error status,
     * shows the failure toast and keeps the screen. A MalformedURLException is only logged.
     */
    public void onApproveDialogbyGS(String vendorid) {

        try{
            URL url = new URL(getString(R.string.url)+"android/executegs");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // For example, request "17" and vendor "5" give the body
            // status=5&id_request=17&id_vendor=5.
            urlParameters =  "status=5&id_request="+id_request+"&id_vendor="+vendorid;

            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

            connection.setDoOutput(true);
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
            dStream.writeBytes(urlParameters);
            dStream.flush();
            dStream.close();

            // Reading the input stream sends the request and waits for the reply; the screen is
            // closed only once that succeeds.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseOutput = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null ) {
                responseOutput.append(line);

            }
            br.close();

            // setResult, the toast and finish are posted to the main thread, so they run there
            // whichever thread called this method.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    Toast.makeText(getApplicationContext(),"Permintaan telah disetujui dan diteruskan kepada pelaksana.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });

        }catch(MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFailed();
        }

    }

    /**
     * Posts status 4 for role "2" or status 6 for role "3" to the execute endpoint, then follows
     * the same success and failure handling as onApproveDialogbyGS. Any other role leaves
     * urlParameters with its previous value.
     */
    public void onApproveDialog() {

        try{
            URL url = new URL(getString(R.string.url)+"android/execute");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            if (role.equals("2")){
                urlParameters =  "status=4&id_request="+id_request;
            } else if (role.equals("3")) {
                 urlParameters =  "status=6&id_request="+id_request;
            }

            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

            connection.setDoOutput(true);
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
            dStream.writeBytes(urlParameters);
            dStream.flush();
            dStream.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseOutput = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null ) {
                responseOutput.append(line);

            }
            br.close();

            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    Toast.makeText(getApplicationContext(),"Permintaan telah disetujui.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });

        }catch(MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFailed();
        }

    }

    /**
     * Posts status 3 for this request to the execute endpoint; success closes the screen with
     * RESULT_OK, and an IOException shows the failure toast.
     */
    public void onDeclineDialog() {

        try{
            URL url = new URL(getString(R.string.url)+"android/execute");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // This local variable shadows the urlParameters field, so the field is left untouched.
            String urlParameters =  "status=3&id_request="+id_request;

            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

            connection.setDoOutput(true);
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
            dStream.writeBytes(urlParameters);
            dStream.flush();
            dStream.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseOutput = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null ) {
                responseOutput.append(line);

            }
            br.close();

            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    Toast.makeText(getApplicationContext(),"Permintaan telah ditolak.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });

        }catch(MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFailed();
        }

    }

    /**
     * Posts status 0 to the execute endpoint, using the same success and failure handling as the
     * other status calls.
     */
    public void onCancelDialog() {

        try{
            URL url = new URL(getString(R.string.url)+"android/execute");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            String urlParameters =  "status=0&id_request="+id_request;

            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

            connection.setDoOutput(true);
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
            dStream.writeBytes(urlParameters);
            dStream.flush();
            dStream.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseOutput = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null ) {
                responseOutput.append(line);

            }
            br.close();


            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    Toast.makeText(getApplicationContext(),"Permintaan telah dibatalkan.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });

        }catch(MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFailed();
        }

    }

    // The server was not reached or refused the change: the user is told and the screen stays.
    private void onRequestFailed() {
        // Toasts must be shown on the main thread; the status methods reach here from their
        // IOException catch blocks.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"Permintaan gagal diproses.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The text is read back from textViewJSON rather than passed in. A failed download stored
     * null, which shows as empty text; parsing that throws, so users keeps its old value (null on
     * the first load) and showData reports the failure.
     */
    private void extractJSON() {
        myJSONString = textViewJSON.getText().toString();
        //creating a json array
        try {
            JSONObject jsonObject = new JSONObject(myJSONString);
            users = jsonObject.getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showData();
    }

    /**
     * On a parse failure it toasts and returns before showDataVendor. On success users is replaced
     * with vendor rows, so later code reading users sees vendors.
     */
    private void extractJSONVendor() {
        myJSONVendorString = textViewJSONVendor.getText().toString();
        //creating a json array
        try {
            JSONObject jsonObject = new JSONObject(myJSONVendorString);
            users = jsonObject.getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
            // the vendors did not load; users still holds the request's rows
            Toast.makeText(getApplicationContext(),"Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }

        showDataVendor();
    }

    /**
     * Header views come from row TRACK, and the item list from the first num_request rows of the
     * same array.
     */
    private void showData() {
        // nothing was loaded, e.g. the request failed
        if (users == null) {
            Toast.makeText(getApplicationContext(),"Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = users.getJSONObject(TRACK);

            textAtasan.setText(jsonObject.getString(assmanager));
            textTanggal.setText(jsonObject.getString(tanggal));
            textLogdate.setText(jsonObject.getString(tanggal_log));
            // When the approval date is exactly this string, a dash is shown instead.
            if (jsonObject.getString(tanggal_setuju).equals("01 Jan 1970 - 07:00")){
                textApprovaldate.setText("-");
            } else {
                textApprovaldate.setText(jsonObject.getString(tanggal_setuju));
            }

            textRequestor.setText(jsonObject.getString(requestor));

            textTipeKegiatan.setText(jsonObject.getString(occasion));
            textJudul.setText(jsonObject.getString(keperluan));
            textLokasi.setText(jsonObject.getString(location));
            textCatatan.setText(jsonObject.getString(note));
            textNoRequest .setText(jsonObject.getString(no_request));

            textStatus.setText(jsonObject.getString(status));
            no_status = jsonObject.getString(nostatus);
            numrequest =  jsonObject.getString(num_request);

            // num_request must be an integer string; it sets how many item rows are listed below.
            int numrequest_in = Integer.valueOf(numrequest.toString());

            // Status "1" shows cancel for role "1"; statuses "2" to "5" hide cancel and show
            // approve and reject unless the role is "1"; status "6" hides all three. Any other
            // value leaves the buttons as onCreate set them.
            if (no_status.equals("1")) {
                textStatus.setTextColor(Color.parseColor("#0a83bc"));
                globalHolder.setBackgroundColor(Color.parseColor("#e2f3fb"));

                if (role.equals("1")){
                    button_cancel.setVisibility(View.VISIBLE);
                }

            } else if (no_status.equals("2")) {

                textStatus.setTextColor(Color.parseColor("#065e0a"));
                globalHolder.setBackgroundColor(Color.parseColor("#dffbe1"));
                button_cancel.setVisibility(View.GONE);

                if (role.equals("1")) {
                    button_approve.setVisibility(View.GONE);
                    button_reject.setVisibility(View.GONE);
                } else {
                    button_approve.setVisibility(View.VISIBLE);
                    button_reject.setVisibility(View.VISIBLE);
                }

            } else if (no_status.equals("3")) {

                textStatus.setTextColor(Color.parseColor("#bc120a"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9e4e3"));
                button_cancel.setVisibility(View.GONE);

                if (role.equals("1")) {
                    button_approve.setVisibility(View.GONE);
                    button_reject.setVisibility(View.GONE);
                } else {
                    button_approve.setVisibility(View.VISIBLE);
                    button_reject.setVisibility(View.VISIBLE);
                }

            } else if (no_status.equals("4")) {

                textStatus.setTextColor(Color.parseColor("#ff8003"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9e6d4"));
                button_cancel.setVisibility(View.GONE);

                if (role.equals("1")) {
                    button_approve.setVisibility(View.GONE);
                    button_reject.setVisibility(View.GONE);
                } else {
                    button_approve.setVisibility(View.VISIBLE);
                    button_reject.setVisibility(View.VISIBLE);
                }
            } else if (no_status.equals("5")) {
                textStatus.setTextColor(Color.parseColor("#780389"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9f9d4"));
                button_cancel.setVisibility(View.GONE);

                if (role.equals("1")) {
                    button_approve.setVisibility(View.GONE);
                    button_reject.setVisibility(View.GONE);
                } else {
                    button_approve.setVisibility(View.VISIBLE);
                    button_reject.setVisibility(View.VISIBLE);
                }

            } else if (no_status.equals("6")) {
                textStatus.setTextColor(Color.parseColor("#780389"));
                globalHolder.setBackgroundColor(Color.parseColor("#f9f9d4"));

                button_approve.setVisibility(View.GONE);
                button_reject.setVisibility(View.GONE);
                button_cancel.setVisibility(View.GONE);

            }

            // Item labels are appended to this container after whatever it already holds.
            LinearLayout myLayout = findViewById(R.id.textDetail);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5,5,5,5);

            // Row i becomes one label in the form quantity, unit, dash, title: quantity "2",
            // goods_unit "box" and title "Paper" give "2 box - Paper". Each label's id is its
            // index. If num_request exceeds the rows, the JSONException ends the loop and the
            // labels already added stay.
            TextView[] pairs = new TextView[numrequest_in];

            // Create a new label for each requested item and append it to the container
            for (int i = 0; i<numrequest_in; i++) {
                JSONObject jsonObject_loop;

                jsonObject_loop = users.getJSONObject(i);

                String jenispermintaan = jsonObject_loop.optString(jenis_permintaan).toString();
                String quantity = jsonObject_loop.optString("quantity").toString();
                String goods_unit = jsonObject_loop.optString("goods_unit").toString();

                pairs[i] = new TextView(this);
                pairs[i].setTextSize(16);
                pairs[i].setLayoutParams(lp);
                pairs[i].setId(i);
                pairs[i].setText(quantity+" "+goods_unit+" - "+jenispermintaan);
                myLayout.addView(pairs[i]);

            }



        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the vendor choice dialog with vendor_num plus the pairs vendor_i and id_vendor_i. For
     * example, two rows give vendor_0, id_vendor_0, vendor_1 and id_vendor_1. An empty array
     * throws at the first getJSONObject, so no dialog appears.
     */
    private void showDataVendor() {
        try {
            JSONObject jsonObject = users.getJSONObject(TRACK);

            int numrequest_in = Integer.valueOf(users.length());

            DFragmentSpinner dFragmentSpinner=new DFragmentSpinner();
            dFragmentSpinner.show(fm, "Dialog Fragment");
            Bundle args=new Bundle();

            args.putString("title", textJudul.getText().toString());
            args.putString("id_request", id_request);
            args.putInt("vendor_num",numrequest_in);

            for (int i = 0; i<numrequest_in; i++) {
                JSONObject jsonObject_loop;
                jsonObject_loop = users.getJSONObject(i);
                nameVendor = jsonObject_loop.optString("NameVendor").toString();
                idVendor = jsonObject_loop.optString("VendorID").toString();
                args.putString("vendor_"+ i,nameVendor);
                args.putString("id_vendor_"+ i,idVendor);
            }

            dFragmentSpinner.setArguments(args);


        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //this method fetches the json, puts it into the textview and then extracts it
    private void getJSON(String url) {
        // onPreExecute shows a cancelable progress dialog. doInBackground downloads the body and
        // returns null on any exception. onPostExecute runs on the main thread, dismisses the
        // dialog, stores the text and parses it.
        class GetJSON extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(DetailRequestActivity.this, "Please Wait...", "Loading Content", true, true);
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
                    while ((json = bufferedReader.readLine()) != null) {
                        // readLine drops line ends, so each line gets "\n" back; trim then removes
                        // the last one.
                        sb.append(json + "\n");
                    }

                    return sb.toString().trim();

                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                textViewJSON.setText(s);
                extractJSON();
            }
        }
        GetJSON gj = new GetJSON();
        gj.execute(url);
    }

    //this method fetches the vendor json, puts it into the textview and then extracts it
    private void getJSONVendor(String url) {
        // Same download steps as getJSON, but the text goes to textViewJSONVendor and is parsed by
        // extractJSONVendor.
        class GetJSON extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(DetailRequestActivity.this, "Please Wait...", "Loading Content", true, true);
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
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }

                    return sb.toString().trim();

                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                textViewJSONVendor.setText(s);
                extractJSONVendor();
            }
        }
        GetJSON gj = new GetJSON();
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
        // Returning true lets the inflated menu be displayed.
        return true;
    }

}
