/*
 * Tests the approve, accept, decline and cancel actions of the request detail screen for several
 * accounts. Each test starts from a request made with createRequest, and some first move it
 * forward with a direct api call. tap, latestDialog, message and clickDialog drive and read the
 * confirmation dialog. assertClosedWith is the shared success check. status and detail then read
 * the server's record to confirm the action was stored.
 */
package com.velvovel.pep.ceres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DecisionTest extends AppTest {

    /** Taps a button of the detail screen and waits for the dialog that it shows. */
    private static void tap(Activity detail, int button) throws Exception {
        // Idling the main looper runs the queued main-thread work, so the dialog is showing when
        // tap returns. Dialogs that appear only after asynchronous loading need waitFor instead.
        detail.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // ShadowDialog returns null when no dialog has been shown. The cast fails if the latest
        // dialog is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is a DialogInterface button constant. Idling afterwards runs whatever the click
     * handler posted.
     */
    private static void clickDialog(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // Reads the standard message view, so it assumes the latest dialog has a message set.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertClosedWith(Activity detail, String toast) throws Exception {
        // The action completes asynchronously, so the wait comes first. RESULT_OK is what tells
        // the caller that the request changed.
        waitFor(() -> detail.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void managerApprovesAndTheListReloads() throws Exception {
        String id = createRequest("Rapat Direksi");
        ActivityController<MainActivity> main = login("budi", "budi123");
        DetailRequestActivity detail = openRow(main.get(), "Rapat Direksi", DetailRequestActivity.class).get();

        tap(detail, R.id.button_setuju);
        assertEquals("Apakah Anda yakin permintaan Rapat Direksi akan disetujui?", message());
        assertEquals("Setujui", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertClosedWith(detail, "Permintaan telah disetujui.");
        // A manager approval moves the status to "4", the same value the vendor test seeds with
        // execute.
        assertEquals("4", status(id));
        // The approval date must now differ from that fixed text, showing that approving sets it.
        assertFalse(detail(id).getJSONObject(0).getString("tanggal_persetujuan").equals("01 Jan 1970 - 07:00"));

        // Back on the list, it reloads: the request no longer waits for the manager.
        main.pause().resume();
        waitFor(() -> shownRow(main.get(), "Rapat Direksi") == null);
    }

    @Test
    public void gsStaffAcceptsWithTerima() throws Exception {
        String id = createRequest("Kunjungan Tamu");
        // Seeds status 5 with a vendor through executegs. Accepting from that state moves the
        // status to "6".
        api("executegs", "status=5&id_request=" + id + "&id_vendor=1");
        DetailRequestActivity detail = openRow(login("citra", "citra123").get(), "Kunjungan Tamu", DetailRequestActivity.class).get();
        // The same button is labelled differently depending on the request's state and the
        // account.
        assertEquals("Terima", ((Button) detail.findViewById(R.id.button_setuju)).getText().toString());

        tap(detail, R.id.button_setuju);
        assertEquals("Apakah Anda yakin permintaan Kunjungan Tamu akan diterima?", message());
        assertEquals("Terima", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertClosedWith(detail, "Permintaan telah disetujui.");
        assertEquals("6", status(id));
    }

    @Test
    public void gsHeadApprovesWithTheChosenVendor() throws Exception {
        String id = createRequest("Rapat Vendor");
        api("execute", "status=4&id_request=" + id);
        DetailRequestActivity detail = openRow(login("dewi", "dewi123").get(), "Rapat Vendor", DetailRequestActivity.class).get();

        // No tap here, because the vendor dialog appears only after an asynchronous load. The test
        // polls until both the dialog and its spinner exist.
        detail.findViewById(R.id.button_setuju).performClick();
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.spinner1) != null);
        Spinner vendors = (Spinner) latestDialog().findViewById(R.id.spinner1);
        assertEquals(2, vendors.getCount());
        assertEquals("Silakan pilih pelaksana terlebih dahulu agar Rapat Vendor dapat disetujui.", message());
        // Index 1 of the two entries is chosen, and approving with it moves the status from "4" to
        // "5".
        vendors.setSelection(1);
        assertEquals("PT Boga Nusantara", vendors.getSelectedItem());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertClosedWith(detail, "Permintaan telah disetujui dan diteruskan kepada pelaksana.");
        assertEquals("5", status(id));
    }

    @Test
    public void managerDeclinesAndRequesterCancelsOwnProposedRequest() throws Exception {
        String declined = createRequest("Ditolak");
        String cancelled = createRequest("Dibatalkan");

        MainActivity main = login("budi", "budi123").get();
        DetailRequestActivity detail = openRow(main, "Ditolak", DetailRequestActivity.class).get();
        // On this account's view the cancel button is hidden while decline is offered. On the
        // requester's view, approve is hidden and cancel is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.button_batal).getVisibility());
        tap(detail, R.id.button_tolak);
        assertEquals("Apakah Anda yakin permintaan Ditolak akan ditolak?", message());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertClosedWith(detail, "Permintaan telah ditolak.");
        assertEquals("3", status(declined));

        // Logs out so the requester can log in and see its own proposed request.
        main.findViewById(R.id.button_keluar).performClick();
        detail = openRow(login("andi", "andi123").get(), "Dibatalkan", DetailRequestActivity.class).get();
        assertEquals(View.GONE, detail.findViewById(R.id.button_setuju).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_batal).getVisibility());
        tap(detail, R.id.button_batal);
        assertEquals("Apakah Anda yakin permintaan Dibatalkan akan dibatalkan?", message());
        // The negative button dismisses the dialog with no change: the screen stays open and the
        // status stays "1".
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());
        assertEquals("1", status(cancelled));

        // The dialog closed after each click, so it is reopened online. Only the confirming click
        // happens offline.
        tap(detail, R.id.button_batal);
        // With no network the user is told, and the screen stays open.
        offline(() -> {
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> "Permintaan gagal diproses.".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertFalse(detail.isFinishing());
        assertEquals("1", status(cancelled));

        // The third attempt, back online, succeeds and moves the status to "0".
        tap(detail, R.id.button_batal);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertClosedWith(detail, "Permintaan telah dibatalkan.");
        assertEquals("0", status(cancelled));
    }
}
