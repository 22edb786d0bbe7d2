/*
 * Lets the signed-in user change their password. onCreate wires two buttons. The approve click
 * checks three fields, then hands the captured text to changePass on a worker thread. changePass
 * posts the user id from the local store with the old and new password to the server, then uses
 * runOnUiThread to show a toast and, on success, set the result and finish.
 */
package com.velvovel.pep.ceres;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.net.URLEncoder;
import java.util.HashMap;

public class ChangePassActivity extends AppCompatActivity {
    private Button button_approve, button_cancel;
    private String iduser;
    private SessionManager session;
    private SQLiteHandler db;
    private String urlParameters, oldpass, newpass, confirmpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // The id comes from the local SQLite user row under key uid and is sent with every change
        // request.
        HashMap<String, String> user = db.getUserDetails();
        iduser = user.get("uid");

        button_approve = findViewById(R.id.button_setuju);
        button_cancel = findViewById(R.id.button_batal);
        final EditText field_old 		 = findViewById(R.id.input_pass_lama);
        final EditText field_new 		 = findViewById(R.id.input_pass_baru);
        final EditText field_confirm 		 = findViewById(R.id.input_ulang_pass_baru);
        oldpass 	    = field_old.getText().toString();
        newpass			= field_new.getText().toString();
        confirmpass		= field_confirm.getText().toString();

        button_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });

        button_approve.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Checks run in order and only the first failing one shows a toast: empty old,
                // empty new, empty confirmation, then new and confirmation must match.
                if (TextUtils.isEmpty(field_old.getText())){
                    Toast.makeText(getApplicationContext(), "Password lama harus diisi.", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(field_new.getText())){
                    Toast.makeText(getApplicationContext(), "Password baru harus diisi.", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(field_confirm.getText())){
                    Toast.makeText(getApplicationContext(), "Konfirmasi password harus diisi.", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.equals(field_new.getText(), field_confirm.getText())){
                    // Text is read here on the UI thread, since views must not be touched from the
                    // worker thread.
                    String oldP = field_old.getText().toString();
                    String newP = field_new.getText().toString();

                    // The request is sent off the UI thread; changePass shows its outcome.
                    new Thread(new Runnable() {
                        public void run() {
                            changePass(oldP, newP);
                        }
                    }).start();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Password baru dan konfirmasi password harus sama.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void changePass(String oldP, String newP) {
        try {
            // The path is appended directly to the url string resource, so that base must end with
            // a slash.
            URL url = new URL(this.getString(R.string.url)+"android/changepass");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Form body with each value URL-encoded as UTF-8; String.valueOf turns a null id into
            // the text null.
            urlParameters =
                    "iduser=" + URLEncoder.encode(String.valueOf(iduser), "UTF-8")
                    + "&oldpass=" + URLEncoder.encode(oldP, "UTF-8")
                    + "&newpass=" + URLEncoder.encode(newP, "UTF-8");

            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            connection.setDoOutput(true);

            // writeBytes keeps only the low byte of each char, which is enough because URLEncoder
            // output is plain ASCII.
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
            dStream.writeBytes(urlParameters);
            dStream.flush();
            dStream.close();

            // For an HTTP error status getInputStream throws IOException, which lands in the
            // failure branch below.
            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));

            String line;
            StringBuilder responseOutput = new StringBuilder();

            // Lines are joined without separators, so the check below passes only when the whole
            // body is exactly OK; OK followed by a newline passes, OK plus a second line does not.
            while ((line = br.readLine()) != null) {
                responseOutput.append(line);
            }
            br.close();
            // Toasts and finish need the UI thread, so the outcome is posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (responseOutput.toString().equals("OK")) {
                        Toast.makeText(getApplicationContext(), "Password berhasil diubah.", Toast.LENGTH_LONG).show();
                        // Tells the calling activity the change succeeded before closing the
                        // screen.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Password gagal diubah.", Toast.LENGTH_LONG).show();
                    }
                }

            });

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException and is caught first, so a bad URL
            // only prints a trace and shows no toast.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // not reached, or refused: the password is unchanged
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Password gagal diubah.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
