/*
 * Tests two paths to the same request. It must appear in the waiting list for the account that
 * must act on it, and in the history list for the requester. Opening the row must show the same
 * data as the server's stored record. assertShowsRequest reads server-generated values, the
 * request number and log date, from detail(id). It checks the fields createRequest supplies
 * against fixed text. Each test recreates the detail activity to confirm it reloads the same
 * request.
 */
package com.velvovel.pep.ceres;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    /** The detail screen shows the server's fields and one line per item. */
    private static void assertShowsRequest(Activity detail, String id) throws Exception {
        // The fixed expectations match the inputs createRequest always sends. "-" marks an
        // approval date that has not been set yet.
        JSONObject stored = detail(id).getJSONObject(0);
        assertEquals(stored.getString("no_request"), text(detail, R.id.no_request));
        assertEquals("Andi", text(detail, R.id.textRequestor));
        assertEquals("Budi", text(detail, R.id.textAtasan));
        assertEquals("Rapat", text(detail, R.id.textTipeKegiatan));
        assertEquals("Ruang 1", text(detail, R.id.textLokasi));
        assertEquals("Pagi", text(detail, R.id.textCatatan));
        assertEquals("20 Dec 2026 - 00:00", text(detail, R.id.textTanggal));
        assertEquals(stored.getString("tanggal_pencatatan"), text(detail, R.id.textLogdate));
        assertEquals("-", text(detail, R.id.textApprovaldate));
        assertEquals("Proposed", text(detail, R.id.status));
        // A proposed request shows its status in this specific colour, not only in this text.
        assertEquals(Color.parseColor("#0a83bc"), ((TextView) detail.findViewById(R.id.status)).getCurrentTextColor());
        LinearLayout items = (LinearLayout) detail.findViewById(R.id.textDetail);
        // Exactly one line per item, each shown as quantity, unit and name.
        assertEquals(2, items.getChildCount());
        assertEquals("3 kotak - Nasi Kotak", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("12 gelas - Kopi", ((TextView) items.getChildAt(1)).getText().toString());
    }

    @Test
    public void waitingRequestShowsAndOpensItsDetail() throws Exception {
        String id = createRequest("Rapat Mingguan");
        MainActivity main = login("budi", "budi123").get();

        // The row is found by its title, and its status label is checked before opening it.
        assertEquals("Proposed", ((TextView) row(main, "Rapat Mingguan").findViewById(R.id.status)).getText().toString());
        ActivityController<DetailRequestActivity> detail = openRow(main, "Rapat Mingguan", DetailRequestActivity.class);
        assertShowsRequest(detail.get(), id);
        // Recreated, e.g. on rotation, the screen shows the same request.
        detail.recreate();
        waitFor(() -> text(detail.get(), R.id.judul).equals("Rapat Mingguan"));
        assertShowsRequest(detail.get(), id);
    }

    @Test
    public void historyShowsRequestAndOpensItsDetail() throws Exception {
        String id = createRequest("Pelatihan Staf");
        MainActivity main = login("andi", "andi123").get();
        // Switches the main screen to the history list, where the requester's own request appears.
        main.findViewById(R.id.button_riwayat).performClick();

        assertEquals("Proposed", ((TextView) row(main, "Pelatihan Staf").findViewById(R.id.status)).getText().toString());
        ActivityController<DetailHistoryActivity> detail = openRow(main, "Pelatihan Staf", DetailHistoryActivity.class);
        assertShowsRequest(detail.get(), id);
        // Recreated, e.g. on rotation, the screen shows the same request.
        detail.recreate();
        waitFor(() -> text(detail.get(), R.id.judul).equals("Pelatihan Staf"));
        assertShowsRequest(detail.get(), id);
        // With no network it says so.
        offline(() -> {
            // A recreate with the network off can only report the failure, so only the toast is
            // checked.
            detail.recreate();
            waitFor(() -> "Data gagal dimuat.".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }
}
