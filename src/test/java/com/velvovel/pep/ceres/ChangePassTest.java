/*
 * Tests the password-change screen, opened from the main screen. A successful change must replace
 * the credential on the server, and each rejected input must leave the screen open. open clicks
 * the main screen's button and takes the activity that click started. submit fills all three
 * fields and presses the confirm button, so one screen instance serves every case in a test.
 * Outcomes are checked through toasts and the activity's finishing state, and the server is
 * queried directly through api.
 */
package com.velvovel.pep.ceres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePassTest extends AppTest {

    private static ChangePassActivity open(MainActivity main) {
        main.findViewById(R.id.button_ubah_password).performClick();
        return next(main, ChangePassActivity.class).get();
    }

    /**
     * The empty-string cases rely on type replacing whatever text the previous submit left in that
     * field.
     */
    private static void submit(ChangePassActivity screen, String oldPass, String newPass, String confirm) {
        type(screen, R.id.input_pass_lama, oldPass);
        type(screen, R.id.input_pass_baru, newPass);
        type(screen, R.id.input_ulang_pass_baru, confirm);
        screen.findViewById(R.id.button_setuju).performClick();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        MainActivity main = login("citra", "citra123").get();
        ChangePassActivity screen = open(main);
        submit(screen, "citra123", "baru456", "baru456");
        // The change finishes asynchronously, so the test polls until the screen closes itself and
        // only then reads the success toast.
        waitFor(() -> screen.isFinishing());
        assertEquals("Password berhasil diubah.", ShadowToast.getTextOfLatestToast());

        // After logging out, the server must refuse the old password, and the new one must log in.
        main.findViewById(R.id.button_keluar).performClick();
        assertEquals("{\"error\": true, \"error_msg\": \"Username atau password salah.\"}",
                api("getUser", "username=citra&password=citra123"));
        login("citra", "baru456");
    }

    @Test
    public void fieldChecksAndWrongOldPasswordKeepTheScreenOpen() throws Exception {
        ChangePassActivity screen = open(login("andi", "andi123").get());
        // Each row holds the old password, the new password, the confirmation and the expected
        // toast. The first three rows each leave one field empty and the fourth mismatches. The
        // fifth passes every field check but has a wrong old password, so the server refuses it.
        String[][] cases = {
                {"", "baru", "baru", "Password lama harus diisi."},
                {"andi123", "", "baru", "Password baru harus diisi."},
                {"andi123", "baru", "", "Konfirmasi password harus diisi."},
                {"andi123", "baru", "lain", "Password baru dan konfirmasi password harus sama."},
                {"salah", "baru", "baru", "Password gagal diubah."},
        };
        for (String[] c : cases) {
            // Resetting means each wait can only match the toast raised by this row's submit.
            ShadowToast.reset();
            submit(screen, c[0], c[1], c[2]);
            waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        }
        // With no network the user is told, and no change is reported.
        ShadowToast.reset();
        // The lambda returns null because it runs only for its side effects while the network is
        // off.
        offline(() -> {
            submit(screen, "andi123", "baru", "baru");
            waitFor(() -> "Password gagal diubah.".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The old password still logs in, so neither the wrong-old-password case nor the offline
        // submit changed anything on the server.
        assertTrue(api("getUser", "username=andi&password=andi123").contains("\"error\": false"));
    }
}
