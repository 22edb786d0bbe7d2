/*
 * Robolectric tests of AddRequestActivity against the stub server set up by AppTest. Each test
 * logs in, opens the form from MainActivity, fills it in, and checks the stored request through
 * the server's viewdetail and loadhistory replies. The helpers find views by position inside the
 * infolayout container, and every wait runs the main looper until the background loads have
 * landed. openForm holds back the form's first three background fetches and runs them in a fixed
 * order, so the products always arrive after the form is laid out.
 */
package com.velvovel.pep.ceres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class AddRequestTest extends AppTest {

    /** Opens the form from the main screen, once its occasions, categories and products show. */
    private static AddRequestActivity openForm() throws Exception {
        MainActivity main = login("andi", "andi123").get();
        final List<Runnable> fetches = new ArrayList<>();
        // Each AsyncTask started while the form is created is queued in fetches instead of
        // running, so the test decides their order.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        main.findViewById(R.id.button_tambah).performClick();
        final AddRequestActivity form = next(main, AddRequestActivity.class).get();
        // Restoring the default executor lets every later task run by itself.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // As on a device, occasions and categories come first and the form is laid out (the
        // first category selected) before the products come.
        fetches.get(0).run();
        fetches.get(1).run();
        // The one-second idle lets the form apply the first two replies and select its first
        // category before the third fetch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fetches.get(2).run();
        // Three occasions, at least one product and a filled unit together show that all three
        // replies have been applied.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinner_jenis_kegiatan)).getCount() == 3
                && ((Spinner) form.findViewById(R.id.spinner_produk)).getCount() > 0
                && !text(form, R.id.satuan).isEmpty());
        return form;
    }

    /** A view of an added block: row 1 holds its category spinner, 2 its product spinner, 3 its
     * quantity field and unit; each block adds a rule and four rows. */
    private static View block(AddRequestActivity form, int block, int row, int child) {
        LinearLayout blocks = (LinearLayout) form.findViewById(R.id.infolayout);
        // Each block adds five children, the rule at offset 0 and its rows after it, so block 1
        // row 2 is child 7; child then picks the view inside that row, such as 1 for a spinner.
        return ((LinearLayout) blocks.getChildAt(5 * block + row)).getChildAt(child);
    }

    /** Taps "tambah" and waits for the new block's first product to be picked. */
    private static void addBlock(final AddRequestActivity form, final int index) throws Exception {
        form.findViewById(R.id.button_tambah).performClick();
        // The unit text, child 2 of row 3, serves as the signal because it fills only after a
        // product is chosen.
        waitFor(() -> !((TextView) block(form, index, 3, 2)).getText().toString().isEmpty());
    }

    /** Picks a block's category and then its product, once that category's products show. */
    private static void pick(final AddRequestActivity form, final int index, int category, int product, final int count, String unit) throws Exception {
        ((Spinner) block(form, index, 1, 1)).setSelection(category);
        // Waiting for the expected product count shows that the chosen category's list has
        // replaced the old one, so the product index below lands in the new list.
        waitFor(() -> ((Spinner) block(form, index, 2, 1)).getCount() == count);
        ((Spinner) block(form, index, 2, 1)).setSelection(product);
        // A matching unit confirms the product change was applied before the caller types a
        // quantity.
        waitFor(() -> ((TextView) block(form, index, 3, 2)).getText().toString().equals(unit));
    }

    private static void submit(final AddRequestActivity form) throws Exception {
        form.findViewById(R.id.button_setuju).performClick();
        // The form finishes once the send succeeds, so waiting on isFinishing waits for the
        // server's reply.
        waitFor(() -> form.isFinishing());
        assertEquals("Berhasil Menambahkan Permintaan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitsFormWithAnAddedProduct() throws Exception {
        AddRequestActivity form = openForm();
        // The first category's products show, whichever reply came first.
        assertEquals("Makanan", ((Spinner) form.findViewById(R.id.spinner_kategori)).getSelectedItem());
        assertEquals("Nasi Kotak", ((Spinner) form.findViewById(R.id.spinner_produk)).getSelectedItem());
        assertEquals("kotak", text(form, R.id.satuan));

        type(form, R.id.input_jenis_keperluan, "Rapat Tahunan");
        ((Spinner) form.findViewById(R.id.spinner_jenis_kegiatan)).setSelection(1);
        form.findViewById(R.id.input_tanggal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 11 appears as 12 in the field.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("24-12-2026", text(form, R.id.input_tanggal));
        type(form, R.id.input_lokasi, "Aula");
        type(form, R.id.input_info, "Siang");
        // input_price holds the quantity of the form's own product, which is stored as the first
        // row's quantity below.
        type(form, R.id.input_price, "30");

        addBlock(form, 0);
        // Category 1 lists three products, and its product 1 is stored as Kopi with unit gelas.
        pick(form, 0, 1, 1, 3, "gelas");
        ((EditText) block(form, 0, 3, 1)).setText("12");
        // The block's products are its own: the first product keeps the food.
        assertEquals("Nasi Kotak", ((Spinner) form.findViewById(R.id.spinner_produk)).getSelectedItem());
        submit(form);

        JSONArray rows = detail(idOf("Rapat Tahunan"));
        // Two rows are expected: the form's own product first, then the added block's.
        assertEquals(2, rows.length());
        assertEquals("Nasi Kotak", rows.getJSONObject(0).getString("jenis_permintaan"));
        assertEquals("30", rows.getJSONObject(0).getString("quantity"));
        assertEquals("Kopi", rows.getJSONObject(1).getString("jenis_permintaan"));
        assertEquals("12", rows.getJSONObject(1).getString("quantity"));
        assertEquals("Pelatihan", rows.getJSONObject(0).getString("occasion_name"));
        assertEquals("24 Dec 2026 - 00:00", rows.getJSONObject(0).getString("tanggal"));
        assertEquals("Aula", rows.getJSONObject(0).getString("location"));
        assertEquals("Siang", rows.getJSONObject(0).getString("note"));
    }

    @Test
    public void anEarlierBlockChangedAfterAnotherIsAddedKeepsItsOwnProduct() throws Exception {
        AddRequestActivity form = openForm();
        type(form, R.id.input_jenis_keperluan, "Dua Blok");
        type(form, R.id.input_tanggal, "24-12-2026");
        type(form, R.id.input_lokasi, "Aula");
        type(form, R.id.input_price, "1");
        // Both blocks exist before the first is changed, which checks that a change to block 0
        // does not reload block 1's products.
        addBlock(form, 0);
        addBlock(form, 1);

        pick(form, 0, 1, 2, 3, "gelas");
        // Block 1 still lists the two products of the first category.
        assertEquals(2, ((Spinner) block(form, 1, 2, 1)).getCount());
        ((EditText) block(form, 0, 3, 1)).setText("4");
        ((EditText) block(form, 1, 3, 1)).setText("5");
        submit(form);

        JSONArray rows = detail(idOf("Dua Blok"));
        // Three rows are expected: the form's own product, then blocks 0 and 1 in order.
        assertEquals(3, rows.length());
        assertEquals("Teh", rows.getJSONObject(1).getString("jenis_permintaan"));
        assertEquals("4", rows.getJSONObject(1).getString("quantity"));
        assertEquals("Nasi Kotak", rows.getJSONObject(2).getString("jenis_permintaan"));
        assertEquals("5", rows.getJSONObject(2).getString("quantity"));
    }

    @Test
    public void formThatCouldNotLoadSaysSoAndSendsNothing() throws Exception {
        MainActivity main = login("andi", "andi123").get();
        // The click happens online, but the form is only built inside offline, so all of its loads
        // fail.
        main.findViewById(R.id.button_tambah).performClick();
        offline(() -> {
            AddRequestActivity form = next(main, AddRequestActivity.class).get();
            waitFor(() -> "Data gagal dimuat.".equals(ShadowToast.getTextOfLatestToast()));
            form.findViewById(R.id.button_tambah).performClick();
            // With nothing loaded, "tambah" adds no block.
            assertEquals(0, ((LinearLayout) form.findViewById(R.id.infolayout)).getChildCount());
            type(form, R.id.input_jenis_keperluan, "Rapat");
            type(form, R.id.input_tanggal, "24-12-2026");
            type(form, R.id.input_lokasi, "Aula");
            type(form, R.id.input_price, "5");
            // Toasts are reset so the next assertion sees only the one raised by the submit.
            ShadowToast.reset();
            form.findViewById(R.id.button_setuju).performClick();
            assertEquals("Data gagal dimuat.", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
            return null;
        });
    }

    @Test
    public void requiredFieldsAreCheckedInOrder() throws Exception {
        AddRequestActivity form = openForm();
        // Each pass submits, expects the error on the next empty field in order, then fills that
        // field. Price gets null, so it is still empty when the loop ends.
        int[] fields = {R.id.input_jenis_keperluan, R.id.input_tanggal, R.id.input_lokasi, R.id.input_price};
        String[] errors = {"Keperluan harus diisi!", "Tanggal harus diisi!", "Lokasi harus diisi!", "Jumlah harus diisi!"};
        String[] values = {"Rapat", "24-12-2026", "Aula", null};
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.button_setuju).performClick();
            EditText field = (EditText) form.findViewById(fields[i]);
            assertEquals(errors[i], String.valueOf(field.getError()));
            field.setText(values[i]);
        }
        // Whitespace alone counts as empty.
        type(form, R.id.input_lokasi, "  ");
        type(form, R.id.input_price, "5");
        ((EditText) form.findViewById(R.id.input_lokasi)).setError(null);
        // Lokasi's error from the loop was cleared just before, so any error seen now was raised
        // by this submit.
        form.findViewById(R.id.button_setuju).performClick();
        assertEquals("Lokasi harus diisi!", String.valueOf(((EditText) form.findViewById(R.id.input_lokasi)).getError()));
        assertFalse(form.isFinishing());
        // The server's history for user id 1 holds no request.
        assertEquals(0, new JSONObject(api("loadhistory/1", null)).getJSONArray("result").length());
    }
}
