/*
 * Home screen after login. Its buttons swap the request-list fragment inside fragment_container,
 * open AddRequestActivity or ChangePassActivity, or log out. FragmentView is shown first;
 * switching to FragmentHistory replaces it, and each new fragment loads its list when it resumes.
 */
package com.velvovel.pep.ceres;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velvovel.pep.ceres.helper.SQLiteHandler;
import com.velvovel.pep.ceres.helper.SessionManager;

/**
 * Holds the request lists (FragmentView or FragmentHistory) and opens the other screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        findViewById(R.id.button_permintaan).setOnClickListener(this);
        findViewById(R.id.button_riwayat).setOnClickListener(this);
        findViewById(R.id.button_tambah).setOnClickListener(this);
        findViewById(R.id.button_ubah_password).setOnClickListener(this);
        findViewById(R.id.button_keluar).setOnClickListener(this);

        // After a recreation the fragment manager restores the shown list by itself, so a new one
        // is added only on first creation.
        if (savedInstanceState == null) {
            showFragment(new FragmentView());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_permintaan:
                showFragment(new FragmentView());
                break;
            case R.id.button_riwayat:
                showFragment(new FragmentHistory());
                break;
            case R.id.button_tambah:
                startActivity(new Intent(this, AddRequestActivity.class));
                break;
            case R.id.button_ubah_password:
                startActivity(new Intent(this, ChangePassActivity.class));
                break;
            case R.id.button_keluar:
                // The flag is cleared before LoginActivity starts, because LoginActivity forwards
                // straight back here while it is set. The stored user row is then deleted so no
                // uid remains for the lists.
                session.setLogin(false);
                db.deleteUsers();
                startActivity(new Intent(this, LoginActivity.class));
                // finish ensures that Back on the login screen does not return here.
                finish();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
