/*
 * Launcher screen that forwards at once to MainActivity when SessionManager's flag is set, and
 * otherwise shows the login form. A tap checks both fields, then an AsyncTask posts the username
 * and password through RegisterUserClass. Back on the main thread it reads the JSON reply: an
 * error flag shows the server's message, while success stores the user in SQLiteHandler, sets the
 * login flag and opens MainActivity. The user row must be written before MainActivity starts,
 * because its request lists read the uid from that table.
 */
package com.velvovel.pep.ceres;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvovel.pep.ceres.helper.SQLiteHandler;
import com.velvovel.pep.ceres.helper.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen: logs in against AppConfig.URL_LOGIN, or goes straight on when already logged in.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText inputUsername, inputPassword;
    private Button button_login;
    private SessionManager session;
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Checked before setContentView so a logged-in user never sees the form; onCreate returns
        // here because openMain has already finished this activity.
        if (session.isLoggedIn()) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);

        inputUsername = findViewById(R.id.username);
        inputPassword = findViewById(R.id.password);
        button_login = findViewById(R.id.button_login);

        button_login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Only the username is trimmed, so a password made of spaces counts as filled and
                // is sent exactly as typed.
                String username = inputUsername.getText().toString().trim();
                String password = inputPassword.getText().toString();

                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Username dan password harus diisi.", Toast.LENGTH_LONG).show();
                } else {
                    checkLogin(username, password);
                }
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // finish removes the login screen from the back stack, so Back from MainActivity leaves
        // the app instead of returning here.
        finish();
    }

    private void checkLogin(String username, String password) {
        class Login extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(LoginActivity.this, "Please Wait...", "Logging in", true, true);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("username", params[0]);
                data.put("password", params[1]);
                return new RegisterUserClass().sendPostRequest(AppConfig.URL_LOGIN, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try {
                    // sendPostRequest returns "" when the network fails, and new JSONObject("")
                    // throws. That case reaches the catch below and shows the generic toast, as
                    // does any reply missing "error", "name", "role" or "uid".
                    JSONObject jObj = new JSONObject(s);
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else {
                        // The role code is kept under "email", where the screens read it.
                        db.addUser(jObj.getString("name"), jObj.getString("role"), jObj.getString("uid"));
                        session.setLogin(true);
                        openMain();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Login gagal, coba lagi.", Toast.LENGTH_LONG).show();
                }
            }
        }
        new Login().execute(username, password);
    }
}
