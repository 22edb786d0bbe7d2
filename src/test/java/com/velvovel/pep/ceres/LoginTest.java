/*
 * Tests LoginActivity on its own. It covers the local empty-field check, a server refusal, and a
 * successful login that stores the user through SQLiteHandler. It also checks that the stored
 * session skips the login screen until logout clears both the session flag and the stored user.
 */
package com.velvovel.pep.ceres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvovel.pep.ceres.helper.SQLiteHandler;
import com.velvovel.pep.ceres.helper.SessionManager;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void refusesEmptyFieldAndWrongPasswordThenLogsIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "andi");
        login.findViewById(R.id.button_login).performClick();
        // The empty-field check runs locally and synchronously, so the toast is there without
        // waiting.
        assertEquals("Username dan password harus diisi.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "salah");
        login.findViewById(R.id.button_login).performClick();
        // A wrong password is refused by the server asynchronously. The screen must stay open and
        // start no activity.
        waitFor(() -> "Username atau password salah.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password, "andi123");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> login.isFinishing());
        next(login, MainActivity.class);
        // A successful login must have written the server's user record to the local database.
        HashMap<String, String> user = new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("1", user.get("uid"));
        assertEquals("1", user.get("email"));
        assertEquals("Andi", user.get("name"));
    }

    @Test
    public void staysLoggedInUntilLogout() throws Exception {
        MainActivity main = login("dewi", "dewi123").get();

        // With a session already stored, a fresh login screen finishes at once and forwards to
        // MainActivity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);

        main.findViewById(R.id.button_keluar).performClick();
        assertTrue(main.isFinishing());
        // Logout finishes the main screen and opens a login screen that stays open. The session
        // flag and the stored user are both cleared.
        LoginActivity afterLogout = next(main, LoginActivity.class).get();
        assertFalse(afterLogout.isFinishing());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertTrue(new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().isEmpty());
    }
}
