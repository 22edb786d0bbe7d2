/*
 * Builds a form for a new request. On start it fetches occasions, goods categories and products
 * from three server endpoints in background tasks, keeps each raw JSON reply as the text of a
 * TextView, and fills spinners from those replies. The product reply is an object keyed by
 * category name, so picking a category rebuilds the matching product spinner from it. The add
 * button appends more category, product and quantity blocks, and their quantity and product-id
 * fields are collected in two parallel lists. The submit button checks the main fields, then sends
 * everything in one background POST, with the extra blocks joined by '~', and closes the form only
 * when the server returns its success text.
 */
package com.velvovel.pep.ceres;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.pep.ceres.helper.SQLiteHandler;
import com.velvovel.pep.ceres.helper.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written from the UI thread: in onCreate, in the listeners, and in onPostExecute of
 * the fetch tasks. The submit task's doInBackground reads num_products_ints after registerProduk
 * has set it.
 */
public class AddRequestActivity extends AppCompatActivity {

    private static String ADD_REQUEST_URL = "";

    /**
     * Key of the array inside both the occasion reply and the category reply. A reply without this
     * key leaves users or users_cat null.
     */
    private static final String JSON_ARRAY = "result";
    private static final String JSON_ARRAY_PRODUK = "Makanan";

    private String CLICKER = "0";

    private EditText input_jenis_keperluan,input_tanggal, input_lokasi,input_info, input_first_product,input_price;
    private TextView satuan;
    private Button button_setuju,button_tambah,button_tolak;
    private EditText datepicker, spinner_text;
    private TextView textViewJSONOccasion, textViewJSONKategori, textViewJSONProduk;

    /**
     * Occasion array from the occasion reply. It stays null if the fetch or the parse failed, and
     * showDataOccasion reports that with a toast.
     */
    private JSONArray users = null;
    /**
     * Category array. It is null until the category reply has been parsed, and the add-block
     * button returns early while it is null.
     */
    private JSONArray users_cat = null;

    /**
     * Product array for the category selected most recently. The main category listener and every
     * per-block category listener overwrite it before they read it.
     */
    private JSONArray users_prod = null;

    /**
     * Raw reply text, copied back from the matching TextView just before parsing.
     */
    private String myJSONOccasionString;
    private String myJSONCategoryString;

    private String myJSONProductString;

    private String nameOccasion;
    private String idOccasion;

    private String nameKategori;
    private String idKategori;

    private SQLiteHandler db;
    private SessionManager session;
    private String uid;

    private String nameProduk;
    private String idProduk;
    private String satuanProduk;

    /**
     * Backing list of spin_produk's adapter. Every rebuild clears and refills this same list.
     */
    List<String> listCombine_prod = new ArrayList<>();

    private String text_product;

    private String text;

    /**
     * Quantity fields of the added blocks, one per click of button_tambah, in the order the blocks
     * were added. Index i here lines up with index i of allSps.
     */
    List<EditText> allEds = new ArrayList<EditText>();
    /**
     * Hidden fields of the added blocks that hold the selected product id. This list runs parallel
     * to allEds.
     */
    List<EditText> allSps = new ArrayList<EditText>();

    ArrayList<HashMap<String, String>> allHash = new ArrayList<HashMap<String, String>>();

    /**
     * num_products_int is the number of added blocks. num_products_ints is that number plus one
     * and is the pass count of the loop in the submit task.
     */
    private int num_products_int, num_products_ints;

    /**
     * Products shown by spin_produk, in the same order as its items, so a spinner position indexes
     * straight into this list. extractJSONProduk replaces this list on every call.
     */
    ArrayList<Products> product_first;

    private int TRACK;
    private int TRACK_CAT;

    /**
     * Today's date, read on every tap so the picker opens on the current day.
     */
    private int mYear, mMonth, mDay;

    private String nextdate;

    /**
     * The picked date, with the month already shifted into the range 1 to 12.
     */
    private int year, month, day;

    private String monthD;
    private String dayD;
    private Spinner spin_produk, spin_kategori, spin, spin_kategori_kw;


    // create hashmap variables
    HashMap<String, String> spinnerMap = new HashMap<String, String>();
    HashMap<String, String> spinnerMap_prod = new HashMap<String, String>();

    /**
     * Binds the views, starts the three fetches, reads the user id, and wires the listeners for
     * the date field, the category and product spinners, submit, cancel and add-block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below look up views in this layout, so they must come after
        // setContentView.
        setContentView(R.layout.fragment_add);

        // These TextViews hold each raw reply as text. The extract methods and the category
        // listeners parse the JSON back out of them.
        textViewJSONOccasion = findViewById(R.id.textViewJSONOccasion);
        textViewJSONKategori = findViewById(R.id.textViewJSONKategori);
        textViewJSONProduk = findViewById(R.id.textViewJSONProduk);

        satuan = findViewById(R.id.satuan);

        // datepicker and input_tanggal refer to the same view. A tap opens the picker, and the
        // submit check and registerProduk read the chosen date through input_tanggal.
        datepicker = findViewById(R.id.input_tanggal);

        input_jenis_keperluan = findViewById(R.id.input_jenis_keperluan);
        input_tanggal = findViewById(R.id.input_tanggal);
        input_lokasi= findViewById(R.id.input_lokasi);
        input_info = findViewById(R.id.input_info);

        input_price = findViewById(R.id.input_price);
        input_first_product = findViewById(R.id.input_first_product);

        // spin lists occasions, spin_kategori lists categories, and spin_produk lists the products
        // of the selected category. All three are filled from the replies.
        spin = findViewById(R.id.spinner_jenis_kegiatan);
        spin_kategori = findViewById(R.id.spinner_kategori);
        spin_produk = findViewById(R.id.spinner_produk);

        button_setuju = findViewById(R.id.button_setuju);

        button_tambah = findViewById(R.id.button_tambah);
        button_tolak = findViewById(R.id.button_tolak);

        // All three fetches finish asynchronously after onCreate returns, so nothing below may
        // assume the spinners already have items.
        getJSONOccasion(getString(R.string.url)+"android/loadoccasion");
        getJSONKategori(getString(R.string.url)+"android/loadcategory");
        getJSONProduk(getString(R.string.url)+"android/loadproduct");

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // uid comes from the user details stored on the device and is sent as id_user with the
        // request.
        HashMap<String, String> user = db.getUserDetails();

        uid = user.get("uid");

        datepicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog mDatePicker = new DatePickerDialog(AddRequestActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datepicker, int selectedyear,
                                                  int selectedmonth, int selectedday) {


                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

                                year = selectedyear;
                                // DatePicker months start at 0 for January, so adding one gives
                                // the calendar month.
                                month = selectedmonth + 1;
                                day = selectedday;

                                String newmonth = String.format("%02d", month);
                                String newday = String.format("%02d", day);

                                // Builds dd-MM-yyyy with zero padding. For example, day 5 and
                                // month index 2 give "05-03-" followed by the four-digit year.
                                nextdate = newday + "-" + newmonth + "-" + year;

                                AddRequestActivity.this.datepicker.setText(nextdate);
                            }

                        }, mYear, mMonth, mDay);

                mDatePicker.setTitle("Select date");
                // Date Picker Dialog Show
                mDatePicker.show();

            }
        });

        spin_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The adapter is removed first, so if the new category's products cannot be read
                // the product spinner shows nothing rather than the old list.
                listCombine_prod.clear();
                spin_produk.setAdapter(null);
                // The category name, not its id, is the key into the product reply.
                String text = spin_kategori.getSelectedItem().toString();

                extractJSONProduk(text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });


        spin_produk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // position indexes product_first because the spinner items and that list are built
                // in one loop. The product id goes into input_first_product and the unit goes into
                // satuan.
                input_first_product.setText(product_first.get(position).getId().toString());

                satuan.setText(product_first.get(position).getUnit().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {


            }

        });

        button_setuju.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (spin_produk != null && spin_produk.getSelectedItem() != null) {
                    String name = (String) spin_produk.getSelectedItem();
                }

                // The checks run in order and stop at the first empty field, so only that field
                // shows an error. Text is trimmed first, so a field holding only spaces counts as
                // empty.
                if ( input_jenis_keperluan.getText().toString().trim().equals("")) {
                    input_jenis_keperluan.setError( "Keperluan harus diisi!" );
                } else if ( input_tanggal.getText().toString().trim().equals("")) {
                    input_tanggal.setError( "Tanggal harus diisi!" );
                } else if ( input_lokasi.getText().toString().trim().equals("")) {
                    input_lokasi.setError( "Lokasi harus diisi!" );
                } else if ( input_price.getText().toString().trim().equals("")) {
                    // input_price holds the quantity of the first product and is sent as
                    // first_count.
                    input_price.setError( "Jumlah harus diisi!" );
                } else if (spin.getSelectedItem() == null) {
                    // the occasions did not load, so there is none to send
                    Toast.makeText(getApplicationContext(), "Data gagal dimuat.", Toast.LENGTH_LONG).show();
                } else {
                    // Reached only when every check has passed and an occasion is selected,
                    // because registerProduk reads the selected item of spin.
                    registerProduk();
                }

            }
        });

        button_tolak.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Closes the form without sending anything.
                finish();

            }
        });

        button_tambah.setOnClickListener(new OnClickListener() {

            int counter = 0;

            // The fields of this listener object are created once, but onClick replaces each one
            // on every click. After a click they therefore refer only to the newest block.
            LinearLayout rl = findViewById(R.id.infolayout);

            RelativeLayout.LayoutParams RLParams;
            LinearLayout.LayoutParams LLParams1;
            LinearLayout.LayoutParams LLParams2;
            LinearLayout.LayoutParams LLParams3;
            LinearLayout.LayoutParams LLParams4;

            LinearLayout LL1 = new LinearLayout(AddRequestActivity.this);
            LinearLayout LL2 = new LinearLayout(AddRequestActivity.this);
            LinearLayout LL3 = new LinearLayout(AddRequestActivity.this);
            LinearLayout LL4 = new LinearLayout(AddRequestActivity.this);


            Spinner SP1 = new Spinner(AddRequestActivity.this);
            Spinner SP2 = new Spinner(AddRequestActivity.this);

            @Override
            public void onClick(View arg0) {

                // A block needs the categories; if they did not load, none is added.
                if (users_cat == null) {
                    return;
                }

                // Item list for this block's product spinner, read by this block's listeners.
                final ArrayList<Products> product = new ArrayList<>();

                // Each click builds a new block of four rows, after a grey divider: category,
                // product, quantity with its unit, and a hidden product-id field.
                rl = AddRequestActivity.this.findViewById(R.id.infolayout);
                LL1 = new LinearLayout(AddRequestActivity.this);
                LL2 = new LinearLayout(AddRequestActivity.this);
                LL3 = new LinearLayout(AddRequestActivity.this);
                LL4 = new LinearLayout(AddRequestActivity.this);

                SP1 = new Spinner(AddRequestActivity.this);
                SP2 = new Spinner(AddRequestActivity.this);

                View hr = new View(AddRequestActivity.this);
                hr.setLayoutParams(new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, 2));
                hr.setBackgroundColor(Color.parseColor("#CCCCCC"));

                rl.addView(hr);

                RLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                RelativeLayout RL = new RelativeLayout(AddRequestActivity.this);
                RL.setLayoutParams(RLParams);

                // Each row is a horizontal LinearLayout with weightSum 1, so the child weights
                // below are shares of the row width.
                LLParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LLParams1.setMargins(0, 0, 0, 0);
                LL1.setWeightSum(1f);
                LL1.setId(R.id.layout1);
                LL1.setOrientation(LinearLayout.HORIZONTAL);
                LL1.setLayoutParams(LLParams1);

                LLParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LLParams2.setMargins(0, 0, 0, 0);
                LL2.setWeightSum(1f);
                LL2.setId(R.id.layout4);
                LL2.setOrientation(LinearLayout.HORIZONTAL);
                LL2.setLayoutParams(LLParams2);

                LLParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The quantity row gets margins of 5 pixels above and 10 pixels below.
                LLParams3.setMargins(0, 5, 0, 10);
                LL3.setWeightSum(1f);
                LL3.setId(R.id.layout7);
                LL3.setOrientation(LinearLayout.HORIZONTAL);
                LL3.setLayoutParams(LLParams3);

                LLParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LL4.setWeightSum(1f);
                LL4.setId(R.id.layout7);
                LL4.setOrientation(LinearLayout.HORIZONTAL);
                LL4.setLayoutParams(LLParams4);


                TextView TV1 = new TextView(AddRequestActivity.this);
                TV1.setText("Kategori");
                TV1.setId(R.id.layout2);
                // The label takes 0.3 of the row width, and the spinner added later takes 0.7.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
                lp1.setMargins(0, 0, 0, 0); //called on child view
                TV1.setLayoutParams(lp1);
                LL1.addView(TV1);


                TextView TV2 = new TextView(AddRequestActivity.this);
                TV2.setText("Produk");
                TV2.setId(R.id.layout5);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
                lp3.setMargins(0, 0, 0, 0); //called on child view
                TV2.setLayoutParams(lp3);
                LL2.addView(TV2);

                TextView TV3 = new TextView(AddRequestActivity.this);
                TV3.setText("Jumlah");
                TV3.setId(R.id.layout8);
                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.2f);
                lp5.setMargins(0, 0, 0, 0); //called on child view
                TV3.setLayoutParams(lp5);
                LL3.addView(TV3);

                // TV4 shows the unit of the product picked in this block. It is final so that this
                // block's product listener can set it.
                final TextView TV4 = new TextView(AddRequestActivity.this);

                // ET1 is this block's quantity field. Adding it to allEds means registerProduk
                // sends it.
                final EditText ET1 = new EditText(AddRequestActivity.this);
                ET1.setId(R.id.layout8);
                allEds.add(ET1);
                ET1.setInputType(InputType.TYPE_CLASS_NUMBER);

                // In the quantity row the weights are 0.2 for the label, 0.5 for ET1 and 0.2 for
                // the unit text.
                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f);
                lp6.setMargins(0, 0, 20, 0); //called on child view
                ET1.setBackgroundColor(Color.WHITE);
                // The bordered drawable replaces the white background set on the line above.
                ET1.setBackgroundDrawable(ContextCompat.getDrawable(AddRequestActivity.this, R.drawable.input_border));
                ET1.setLayoutParams(lp6);

                // ET2 holds the id of the product picked in this block. It stays hidden, the
                // product listener fills it, and allSps collects it for submission.
                final EditText ET2 = new EditText(AddRequestActivity.this);
                ET2.setId(R.id.layout8);
                allSps.add(ET2);
                ET2.setInputType(InputType.TYPE_CLASS_NUMBER);

                LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.8f);
                lp7.setMargins(0, 5, 0, 20); //called on child view
                ET2.setLayoutParams(lp7);

                ET2.setVisibility(View.GONE);

                // Reads users_cat, which the check above found parsed.
                try {
                    // Builds SP1's category names in reply order, with a map from each name to its
                    // id alongside.
                    int numrequest_in_cat = Integer.valueOf(users_cat.length());

                    List<String> list_cat = new ArrayList<>();

                    HashMap<String, String> spinnerMap_cat = new HashMap<String, String>();

                    for (int i = 0; i < numrequest_in_cat; i++) {
                        JSONObject jsonObject_loop_cat = users_cat.getJSONObject(i);

                        nameKategori = jsonObject_loop_cat.optString("goods_category_name").toString();
                        idKategori = jsonObject_loop_cat.optString("id_goods_category").toString();
                        list_cat.add(nameKategori);
                        spinnerMap_cat.put(nameKategori, idKategori);
                    }

                    List<String> listCombine_cat = new ArrayList<>();
                    listCombine_cat.addAll(list_cat);

                    // Each block gets its own adapter and list, so the blocks do not share
                    // category items.
                    ArrayAdapter<String> dataAdapter_cat = new ArrayAdapter<String>(AddRequestActivity.this, R.layout.spinner_item, listCombine_cat);
                    dataAdapter_cat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT,0.7f);
                    lp2.setMargins(10, 0, 0, 0); //called on child view

                    // lp4 is final because the category listener applies it to SP2 every time it
                    // rebuilds the product list.
                    final LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT,0.7f);
                    lp4.setMargins(0, 0, 0, 0); //called on child view

                    SP1.setId(R.id.layout3);
                    SP1.setBackgroundColor(Color.WHITE);
                    SP1.setLayoutParams(lp2);

                    // Setting the adapter selects the first category. That fires the listener
                    // below once it is attached, which fills SP2 with that category's products.
                    SP1.setAdapter(dataAdapter_cat);

                    LL1.addView(SP1);

                    // This block's product spinner, kept by its listeners after later clicks.
                    final Spinner SP2 = this.SP2;

                    SP1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            // As in the main category listener, the category name is the key into
                            // the product reply.
                            String text = parentView.getItemAtPosition(position).toString();

                            // The product reply is read again on every selection, so a reply that
                            // arrived after this block was added is still used.
                            myJSONProductString = textViewJSONProduk.getText().toString();

                            try {
                                JSONObject jsonObject = new JSONObject(myJSONProductString);
                                // getJSONArray throws if the reply has no array under this name.
                                // The catch below then leaves SP2 and product unchanged.
                                users_prod = jsonObject.getJSONArray(text);

                                int numrequest_in_prod = Integer.valueOf(users_prod.length());

                                List<String> list_prod = new ArrayList<>();

                                HashMap<String, String> hash = new HashMap<String, String>();

                                // product is cleared only after the lookup has succeeded, so on
                                // failure it still matches SP2's current items.
                                product.clear();

                                for (int i = 0; i < numrequest_in_prod; i++) {
                                    JSONObject jsonObject_loop_prod = users_prod.getJSONObject(i);


                                    // setter java method
                                    Products products = new Products();
                                    products.setName(jsonObject_loop_prod.optString("goods_sub_category_name").toString());
                                    products.setId(jsonObject_loop_prod.optString("id_goods_sub_category").toString());
                                    products.setUnit(jsonObject_loop_prod.optString("unit").toString());

                                    // adding to arraylist
                                    product.add(products);

                                    list_prod.add(jsonObject_loop_prod.optString("goods_sub_category_name").toString());
                                }

                                allHash.add(hash);

                                SP2.setAdapter(null);

                                // list_prod and product are filled in the same order, so a
                                // position in SP2 indexes product.
                                ArrayAdapter<String> dataAdapter_prod = new ArrayAdapter<String>(AddRequestActivity.this, R.layout.spinner_item, list_prod);
                                dataAdapter_prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                SP2.setAdapter(dataAdapter_prod);
                                SP2.setLayoutParams(lp4);

                                SP2.setBackgroundColor(Color.WHITE);

                                // A new listener replaces the old one each time the category
                                // changes. It writes the picked product's id into the hidden ET2
                                // and its unit into TV4.
                                SP2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                                        ET2.setText(product.get(position).getId().toString());

                                        TV4.setText(product.get(position).getUnit().toString());

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parentView) {


                                    }

                                });


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }



                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.RED);
                gd.setCornerRadius(10);
                gd.setStroke(2, Color.WHITE);




                // The spinners and fields are attached to their rows only here, after SP1's
                // adapter and listener are set. The rows then go into infolayout, in order, below
                // the divider.
                LL2.addView(SP2);

                LL3.addView(ET1);

                TV4.setId(R.id.layout8);
                LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT,0.2f);
                lp8.setMargins(0, 0, 0, 0); //called on child view
                TV4.setLayoutParams(lp8);

                LL3.addView(TV4);

                LL4.addView(ET2);

                rl.addView(LL1);
                rl.addView(LL2);
                rl.addView(LL3);
                rl.addView(LL4);

                counter++;
            }
        });

    }

    /**
     * Appends one copy of the duplication layout to infolayout on each call. Because the layout is
     * inflated with a null parent, the layout_ attributes on its root are not applied, and addView
     * gives it the container's default params.
     */
    public void addChildLayout()

    {
        LayoutInflater layoutInflater = (LayoutInflater)
                getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = findViewById(R.id.infolayout);
        View view = layoutInflater.inflate(R.layout.duplication, null);
        linearLayout.addView(view);

    }

    /**
     * Reads the form and turns the occasion name into its id through spinnerMap. It joins the
     * added blocks into two '~'-separated strings and sends them with the main fields in one
     * background POST.
     */
    private void registerProduk() {
        String jenis_keperluan = input_jenis_keperluan.getText().toString();
        String tanggal = input_tanggal.getText().toString();
        String lokasi = input_lokasi.getText().toString();
        String info = input_info.getText().toString();
        text = spin.getSelectedItem().toString();
        // The spinner shows names, but the server receives the id looked up here.
        String occasion = spinnerMap.get(text);
        String id_user = uid.toString();
        String first_product = input_first_product.getText().toString();
        String first_count = input_price.getText().toString();
        // Only the added blocks are counted here. The first product travels separately as
        // first_product and first_count.
        String num_products = String.valueOf(allEds.size());
        num_products_int = Integer.parseInt(num_products);
        num_products_ints = num_products_int+1;

        String[]strings = new String[allEds.size()];
        String[]spinning = new String[allSps.size()];

        StringBuilder productsX = new StringBuilder();
        StringBuilder countsX = new StringBuilder();

        // Each value is followed by '~', so two blocks with quantities 3 and 5 give "3~5~", and
        // with no added blocks the string is empty. An empty quantity still adds its '~', which
        // keeps the positions aligned.
        for (int i = 0; i < allEds.size(); i++) {
            strings[i] = allEds.get(i).getText().toString();
            countsX.append(strings[i] + "~");
        }

        // Product ids are joined the same way from allSps, in the same block order, so the i-th id
        // pairs with the i-th quantity.
        for (int i = 0; i < allSps.size(); i++) {
            spinning[i] = allSps.get(i).getText().toString();
            productsX.append(spinning[i] + "~");
        }

        String products = productsX.toString();
        String counts = countsX.toString();

        // A local task class. Form values reach it only through the parameters of execute and
        // through num_products_ints.
        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            RegisterUserClass ruc = new RegisterUserClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows an indeterminate, cancelable progress dialog while the request runs.
                loading = ProgressDialog.show(AddRequestActivity.this, "Please Wait", null, true, true);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The reply is shown as a toast in every case. Only this exact success text closes
                // the form, so any other reply leaves the entries in place for another try.
                loading.dismiss();
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();

                if("Berhasil Menambahkan Permintaan".equals(s)) {
                    finish();
                }

            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> data = new HashMap<>();

                // Each pass writes the same eleven keys from params, in the order registerProduk
                // passes them to execute. The map sent therefore holds one value per key.
                for (int i = 0; i < num_products_ints; i++) {
                    data.put("jenis_keperluan",params[0]);
                    data.put("tanggal",params[1]);
                    data.put("lokasi",params[2]);
                    data.put("info",params[3]);
                    data.put("occasion",params[4]);
                    data.put("id_user", params[5]);

                    data.put("first_product",params[6]);
                    data.put("first_count",params[7]);

                    data.put("num_products",params[8]);
                    data.put("products", params[9]);
                    data.put("counts",params[10]);

                }

                // The endpoint is the base URL from resources followed by the add-request path.
                String ADD_REQUEST_URL = getString(R.string.url)+"android/addrequest";

                // The value returned by sendPostRequest becomes s in onPostExecute.
                return ruc.sendPostRequest(ADD_REQUEST_URL,data);
            }
        }

        RegisterUser ru = new RegisterUser();
        // The order of these arguments must match the params indices read in doInBackground.
        ru.execute(jenis_keperluan,tanggal,lokasi,info,occasion,id_user,first_product,first_count,num_products,products,counts);
    }

    /**
     * Fetches the occasion list, stores the reply body as text in textViewJSONOccasion, then
     * parses it and shows it.
     */
    private void getJSONOccasion(String url){
        class GetJSON extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(AddRequestActivity.this, "Please Wait...","Loading Content",true,true);
            }

            @Override
            protected String doInBackground(String... params) {
                // Reads the whole body line by line, joins the lines with newlines and trims the
                // result. Any exception, such as a connection failure or an error status that
                // makes getInputStream throw, gives null.
                String uri = params[0];
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(uri);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();

                    bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    while((json = bufferedReader.readLine())!= null){
                        sb.append(json+"\n");
                    }

                    return sb.toString().trim();

                }catch(Exception e){
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                // A null reply leaves the TextView without text, so parsing in extractJSONOccasion
                // fails and users stays null.
                textViewJSONOccasion.setText(s);
                extractJSONOccasion();

            }
        }
        GetJSON gj = new GetJSON();
        gj.execute(url);
    }

    /**
     * Same fetch as getJSONOccasion but for the category list, ending with showDataKategori
     * through extractJSONKategori.
     */
    private void getJSONKategori(String url){
        class GetJSON extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(AddRequestActivity.this, "Please Wait...","Loading Content",true,true);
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
                    while((json = bufferedReader.readLine())!= null){
                        sb.append(json+"\n");
                    }

                    return sb.toString().trim();

                }catch(Exception e){
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                textViewJSONKategori.setText(s);
                extractJSONKategori();
            }
        }
        GetJSON gj = new GetJSON();
        gj.execute(url);

    }

    /**
     * Same fetch for the products. The reply is not parsed here; it is kept for the category
     * listeners.
     */
    private void getJSONProduk(String url){
        class GetJSON extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(AddRequestActivity.this, "Please Wait...","Loading Content",true,true);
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
                    while((json = bufferedReader.readLine())!= null){
                        sb.append(json+"\n");
                    }

                    return sb.toString().trim();

                }catch(Exception e){
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                // Parsed when a category is selected; a category already selected before this
                // reply came gets its products now.
                textViewJSONProduk.setText(s);
                if (spin_kategori.getSelectedItem() != null) {
                    listCombine_prod.clear();
                    extractJSONProduk(spin_kategori.getSelectedItem().toString());
                }

            }
        }
        GetJSON gj = new GetJSON();
        gj.execute(url);
    }

    /**
     * Parses the stored occasion reply. showDataOccasion runs even when parsing fails, because
     * that is where a null users is reported.
     */
    private void extractJSONOccasion(){
        myJSONOccasionString = textViewJSONOccasion.getText().toString();
        try {
            JSONObject jsonObject = new JSONObject(myJSONOccasionString);
            users = jsonObject.getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDataOccasion();
    }

    /**
     * Parses the stored category reply into users_cat and shows it. A failed parse leaves
     * users_cat null, which both showDataKategori and the add-block button check.
     */
    private void extractJSONKategori(){
        myJSONCategoryString = textViewJSONKategori.getText().toString();
        try {
            JSONObject jsonObject = new JSONObject(myJSONCategoryString);
            users_cat = jsonObject.getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDataKategori();
    }

    /**
     * Rebuilds spin_produk for the named category from the stored product reply. product_first is
     * replaced before parsing, so after any JSONException it is empty and spin_produk keeps
     * whatever adapter it had.
     */
    private void extractJSONProduk(String nama_kategori){
        product_first = new ArrayList<>();
        myJSONProductString = textViewJSONProduk.getText().toString();
        try {
            JSONObject jsonObject = new JSONObject(myJSONProductString);
            // Throws JSONException when the reply is missing or has no array under this category
            // name.
            users_prod = jsonObject.getJSONArray(nama_kategori);

            int numrequest_in_prod = Integer.valueOf(users_prod.length());

            List<String> list_prod = new ArrayList<>();

            product_first.clear();

            for (int i = 0; i < numrequest_in_prod; i++) {
                JSONObject jsonObject_loop_prod = users_prod.getJSONObject(i);


                // setter java method
                Products products_first = new Products();
                products_first.setName(jsonObject_loop_prod.optString("goods_sub_category_name").toString());
                products_first.setId(jsonObject_loop_prod.optString("id_goods_sub_category").toString());
                products_first.setUnit(jsonObject_loop_prod.optString("unit").toString());

                // adding to arraylist
                product_first.add(products_first);

                list_prod.add(jsonObject_loop_prod.optString("goods_sub_category_name").toString());
            }

            // Appends to the shared list, which is why both callers empty it first. Without that,
            // items from earlier categories would stay in the spinner.
            listCombine_prod.addAll(list_prod);

            // Every rebuild makes a new adapter over the same list object.
            ArrayAdapter<String> dataAdapter_prod = new ArrayAdapter<String>(this, R.layout.spinner_item, listCombine_prod);
            dataAdapter_prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spin_produk.setAdapter(dataAdapter_prod);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills spin with occasion names in reply order and records each name's id in spinnerMap,
     * which registerProduk uses to send the id.
     */
    private void showDataOccasion(){
        // nothing was loaded, e.g. the request failed
        if (users == null) {
            Toast.makeText(getApplicationContext(), "Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int numrequest_in = Integer.valueOf(users.length());

            List<String> list = new ArrayList<>();

            for(int i = 0; i < numrequest_in; i++) {
                JSONObject jsonObject_loop = users.getJSONObject(i);
                nameOccasion = jsonObject_loop.optString("occasion_name").toString();
                idOccasion = jsonObject_loop.optString("id_occasion").toString();
                list.add(nameOccasion);
                // When a name appears twice, the later id replaces the earlier one.
                spinnerMap.put(nameOccasion, idOccasion);
            }

            List<String> listCombine = new ArrayList<>();
            listCombine.addAll(list);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, listCombine);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Setting the adapter selects the first occasion, so spin has a selected item whenever
            // the reply held at least one occasion. With an empty array it has none, and submit
            // shows the load-failure toast.
            spin.setAdapter(dataAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same category list as showDataKategori and puts it on spin_kategori_kw.
     */
    private void showDataKategoriKW(){

        try {
            int numrequest_in_cat = Integer.valueOf(users_cat.length());

            List<String> list_cat = new ArrayList<>();

            HashMap<String, String> spinnerMap_cat = new HashMap<String, String>();

            for (int i = 0; i < numrequest_in_cat; i++) {
                JSONObject jsonObject_loop_cat = users_cat.getJSONObject(i);

                nameKategori = jsonObject_loop_cat.optString("goods_category_name").toString();
                idKategori = jsonObject_loop_cat.optString("id_goods_category").toString();
                list_cat.add(nameKategori);
                spinnerMap_cat.put(nameKategori, idKategori);
            }

            List<String> listCombine_cat = new ArrayList<>();
            listCombine_cat.addAll(list_cat);

            ArrayAdapter<String> dataAdapter_cat = new ArrayAdapter<String>(this, R.layout.spinner_item, listCombine_cat);
            dataAdapter_cat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spin_kategori_kw.setAdapter(dataAdapter_cat);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills spin_kategori. Once the adapter is set, the spinner selects its first entry, which
     * fires the category listener and loads that category's products if they have arrived;
     * otherwise the product fetch loads them when it completes.
     */
    private void showDataKategori(){
        // nothing was loaded, e.g. the request failed
        if (users_cat == null) {
            Toast.makeText(getApplicationContext(), "Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Names go to the spinner in reply order, and spinnerMap_cat maps each name to its id.
            int numrequest_in_cat = Integer.valueOf(users_cat.length());

            List<String> list_cat = new ArrayList<>();

            HashMap<String, String> spinnerMap_cat = new HashMap<String, String>();

            for (int i = 0; i < numrequest_in_cat; i++) {
                JSONObject jsonObject_loop_cat = users_cat.getJSONObject(i);

                nameKategori = jsonObject_loop_cat.optString("goods_category_name").toString();
                idKategori = jsonObject_loop_cat.optString("id_goods_category").toString();
                list_cat.add(nameKategori);
                spinnerMap_cat.put(nameKategori, idKategori);
            }

            List<String> listCombine_cat = new ArrayList<>();
            listCombine_cat.addAll(list_cat);

            ArrayAdapter<String> dataAdapter_cat = new ArrayAdapter<String>(this, R.layout.spinner_item, listCombine_cat);
            dataAdapter_cat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spin_kategori.setAdapter(dataAdapter_cat);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDataProduk(){

    }


    // A simple class to hold heterogeneous values
    class Triple {
        String i, j, k;
        Triple(String i, String j, String k) {
            this.i = i;
            this.j = j;
            this.k = k;
        }
    }

}
