/*
 * Collects a request form (occasion, date, place, notes, and one or more product/amount rows) and
 * posts it to the server. onCreate starts three background GET requests for occasions, categories
 * and products. Each reply is written into its text view and then parsed back out of that view
 * into a JSONArray that fills a spinner. Picking a category looks up that category's products
 * under its name in the product reply. Rows added with button_tambah are tracked in allSps,
 * allHash and allEds, which share one index per row. registerProduk reads the fixed fields and
 * those lists, joins the row values with "~", and sends everything in a background task.
 */
package com.velvovel.pep.ceres;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class AddRequestActivity_BACKUP extends AppCompatActivity {

    private EditText input_jenis_keperluan, input_tanggal, input_lokasi, input_info, input_price, datepicker;
    private Spinner spin, spin_produk, spin_kategori, spin_kategori_kw;
    private Button button_setuju, button_tolak, button_tambah;

    private String CLICKER = "0";
    private String text;
    /**
     * num_products_int is the number of added amount rows, and num_products_ints is that number
     * plus one for the fixed first row; both are set in registerProduk just before the upload
     * starts.
     */
    private int TRACK = 0, TRACK_CAT = 0, num_products_int, num_products_ints;
    private TextView textViewJSONProduk, textViewJSONKategori, textViewJSONOccasion, satuan;
    /**
     * Both the occasion reply and the category reply must be a JSON object holding their array
     * under this key; the product reply is keyed by category name instead.
     */
    private static final String JSON_ARRAY = "result";
    private static final String JSON_ARRAY_PRODUK = "Makanan";
    /**
     * users holds the parsed occasions and users_cat the categories; each stays null until its
     * reply parses. users_prod holds whichever category's products were looked up last, because
     * the main spinner and every added row write to it.
     */
    private JSONArray users=null, users_cat=null, users_prod=null;

    /**
     * The raw replies, read back from their text views each time they are parsed.
     */
    private String myJSONOccasionString;
    private String myJSONCategoryString;
    private String myJSONProductString, text_product;

    /**
     * Scratch values overwritten on every pass of the parse loops, so after a loop they hold the
     * last item's values.
     */
    private String idOccasion, nameOccasion;
    private String idKategori, nameKategori;
    private String idProduk, nameProduk, satuanProduk;
    /**
     * Read once from the local database in onCreate and sent as id_user.
     */
    private String uid;

    private SQLiteHandler db;
    private SessionManager session;

    private int mYear, mMonth, mDay;
    private String nextdate, dayD, monthD;
    private int year, month, day;

    private static String ADD_REQUEST_URL = "";

    /**
     * Backs the adapter of the main product spinner. extractJSONProduk only appends to it, so
     * every caller clears it first.
     */
    List<String> listCombine_prod = new ArrayList<>();
    /**
     * allEds, allSps and allHash grow together, one entry per added row, so index i in each list
     * refers to the same row. registerProduk relies on that pairing.
     */
    List<EditText> allEds = new ArrayList<EditText>();
    List<Spinner> allSps = new ArrayList<Spinner>();
    /**
     * Entry i maps product name to product id for row i. It starts as an empty map and is replaced
     * once the row's category selection has been handled.
     */
    ArrayList<HashMap<String,String>> allHash = new ArrayList<HashMap<String,String>>();

    /**
     * spinnerMap maps occasion name to occasion id. spinnerMap_prod maps product name to id for
     * the main product spinner and is never cleared here, so it gathers the products of every
     * category viewed; a repeated name keeps the id put last.
     */
    HashMap<String,String>spinnerMap = new HashMap<String,String>();
    HashMap<String,String>spinnerMap_prod = new HashMap<String,String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.fragment_add);

        textViewJSONOccasion = findViewById(R.id.textViewJSONOccasion);
        textViewJSONKategori = findViewById(R.id.textViewJSONKategori);
        textViewJSONProduk = findViewById(R.id.textViewJSONProduk);
        satuan = findViewById(R.id.satuan);

        // datepicker and input_tanggal are the same view, so the date set by the dialog is the
        // text registerProduk sends as tanggal.
        datepicker = findViewById(R.id.input_tanggal);


        input_jenis_keperluan = findViewById(R.id.input_jenis_keperluan);
        input_tanggal = findViewById(R.id.input_tanggal);
        input_lokasi = findViewById(R.id.input_lokasi);
        input_info = findViewById(R.id.input_info);
        input_price = findViewById(R.id.input_price);

        spin = findViewById(R.id.spinner_jenis_kegiatan);
        spin_kategori = findViewById(R.id.spinner_kategori);
        spin_produk = findViewById(R.id.spinner_produk);

        button_setuju = findViewById(R.id.button_setuju);
        button_tambah = findViewById(R.id.button_tambah);
        button_tolak = findViewById(R.id.button_tolak);

        // All three loads run in the background. Their results reach onPostExecute on the main
        // thread, where the spinners are filled.
        getJSONOccasion(getString(R.string.url) + "android/loadoccasion");

        getJSONKategori(getString(R.string.url) + "android/loadcategory");

        getJSONProduk(getString(R.string.url) + "android/loadproduct");

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // The user id is taken from the "uid" entry of the stored user details.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");


        datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens on today's date, not on a date chosen earlier.
                Calendar mcurrentDate = Calendar.getInstance();

                mYear = mcurrentDate.get(Calendar.YEAR);
                mMonth = mcurrentDate.get(Calendar.MONTH);
                mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(AddRequestActivity_BACKUP.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        year = selectedyear;
                        // DatePicker months start at 0. For example, selectedmonth 2 with
                        // selectedday 5 gives month 3, and the text becomes "05-03-" followed by
                        // the four-digit year.
                        month = selectedmonth+1;
                        day = selectedday;

                        // Zero-padding keeps the dd-MM-yyyy shape for one-digit days and months.
                        String newmonth = String.format("%02d", month);
                        String newday = String.format("%02d", day);

                        nextdate = newday + "-" + newmonth + "-" + year;
                        AddRequestActivity_BACKUP.this.datepicker.setText(nextdate);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Select date");

                mDatePicker.show();
            }
        });


        spin_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // extractJSONProduk appends to listCombine_prod, so the list is cleared first;
                // otherwise the products of every category chosen earlier would pile up.
                listCombine_prod.clear();
                spin_produk.setAdapter(null);
                // The shown category name is the key into the product reply, which is an object of
                // arrays keyed by category name.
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
                // The unit label is set to the fixed text "pcs" whatever product is picked.
                satuan.setText("pcs");

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        button_setuju.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sending is started only from this button.
                registerProduk();
            }
        });

        button_tolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes the screen without sending anything.
                finish();
            }
        });


        // Adds another category / product / amount row to the form
        button_tambah.setOnClickListener(new View.OnClickListener() {

            // The initial views here exist only so the fields have values; each click replaces
            // them with fresh ones.
            int counter = 0;
            LinearLayout rl = AddRequestActivity_BACKUP.this.findViewById(R.id.infolayout);
            LinearLayout LL1 = new LinearLayout(AddRequestActivity_BACKUP.this);
            LinearLayout LL2 = new LinearLayout(AddRequestActivity_BACKUP.this);
            LinearLayout LL3 = new LinearLayout(AddRequestActivity_BACKUP.this);
            Spinner SP1 = new Spinner(AddRequestActivity_BACKUP.this);
            Spinner SP2 = new Spinner(AddRequestActivity_BACKUP.this);


            @Override
            public void onClick(View arg0) {

                // A row needs the categories; if they did not load, none is added.
                if (users_cat == null) {
                    return;
                }

                // Every click needs new views: an Android View can have only one parent, and
                // adding a view already placed in the layout throws IllegalStateException.
                rl = AddRequestActivity_BACKUP.this.findViewById(R.id.infolayout);
                LL1 = new LinearLayout(AddRequestActivity_BACKUP.this);
                LL2 = new LinearLayout(AddRequestActivity_BACKUP.this);
                LL3 = new LinearLayout(AddRequestActivity_BACKUP.this);

                SP1 = new Spinner(AddRequestActivity_BACKUP.this);
                SP2 = new Spinner(AddRequestActivity_BACKUP.this);

                // A 2-pixel grey line is placed above each added row to separate it from the one
                // before.
                View hr = new View(AddRequestActivity_BACKUP.this);
                hr.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2));
                hr.setBackgroundColor(Color.parseColor("#CCCCCC"));
                rl.addView(hr);



                RelativeLayout RL = new RelativeLayout (AddRequestActivity_BACKUP.this);
                RelativeLayout.LayoutParams RLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                RL.setLayoutParams(RLParams);


                LinearLayout.LayoutParams LLParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every added row reuses the same ids. Rows are therefore told apart through
                // allSps and allEds, not by id.
                LL1.setId(R.id.layout1);
                LL1.setOrientation(LinearLayout.HORIZONTAL);
                LL1.setLayoutParams(LLParams1);

                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                LL2.setId(R.id.layout4);
                LL2.setOrientation(LinearLayout.HORIZONTAL);
                LL2.setLayoutParams(LLParams2);

                LinearLayout.LayoutParams LLParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // With a weight sum of 1, the label takes the 0.2 weight and the field takes the
                // 0.8 weight of the line.
                LL3.setWeightSum(1);
                LL3.setId(R.id.layout7);
                LL3.setOrientation(LinearLayout.HORIZONTAL);
                LL3.setLayoutParams(LLParams3);


                TextView TV1 = new TextView(AddRequestActivity_BACKUP.this);
                TV1.setText("Kategori");
                TV1.setId(R.id.layout2);

                // A 0.2 weight for the label pairs with the 0.8 weight of the spinner or field on
                // the same line.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.2f);
                lp1.setMargins(0,20,0,5);
                TV1.setLayoutParams(lp1);


                LL1.addView(TV1);


                TextView TV2 = new TextView(AddRequestActivity_BACKUP.this);
                TV2.setText("Produk");
                TV2.setId(R.id.layout5);

                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.2f);
                lp3.setMargins(0,5,5,5);
                TV2.setLayoutParams(lp3);


                LL2.addView(TV2);


                TextView TV3 = new TextView(AddRequestActivity_BACKUP.this);
                TV3.setText("Jumlah");
                TV3.setId(R.id.layout8);

                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.2f);
                lp5.setMargins(0,5,5,20);
                TV3.setLayoutParams(lp5);


                LL3.addView(TV3);




                try {
                    // Categories are rebuilt from users_cat on every click; the check above found
                    // it parsed.
                    int numrequest_in_cat = Integer.valueOf(users_cat.length());

                    List<String> list_cat = new ArrayList<String>();
                    HashMap<String,String>spinnerMap_cat = new HashMap<String,String>();

                    // Categories are listed in the order of the reply array.
                    for (int i = 0; i < numrequest_in_cat; i++) {
                        JSONObject jsonObject_loop_cat = users_cat.getJSONObject(i);

                        nameKategori = jsonObject_loop_cat.optString("goods_category_name").toString();
                        idKategori = jsonObject_loop_cat.optString("id_goods_category").toString();

                        list_cat.add(nameKategori);
                        spinnerMap_cat.put(nameKategori, idKategori);
                    }

                    List<String> listCombine_cat = new ArrayList<>();
                    listCombine_cat.addAll(list_cat);

                    // Each row gets its own adapter over a new list, so rows do not share data
                    // with the main category spinner or with each other.
                    ArrayAdapter<String> dataAdapter_cat = new ArrayAdapter<String>(AddRequestActivity_BACKUP.this, android.R.layout.simple_spinner_item, listCombine_cat);

                    dataAdapter_cat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.8f);
                    lp2.setMargins(0,20,0,5);
                    SP1.setId(R.id.layout3);
                    SP1.setLayoutParams(lp2);
                    SP1.setAdapter(dataAdapter_cat);

                    LL1.addView(SP1);

                    // The product spinner is made again here. This instance is the one stored in
                    // allSps and placed in the product line when the row is added.
                    SP2 = new Spinner(AddRequestActivity_BACKUP.this);
                    allSps.add(SP2);
                    // An empty placeholder keeps allHash the same length as allSps. A row whose
                    // category selection never runs keeps this empty map, so its product id is
                    // looked up as null.
                    allHash.add(new HashMap<String,String>());
                    // This row's product spinner, kept by its listeners after later clicks.
                    final Spinner SP2 = this.SP2;

                    SP1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // parentView is this row's category spinner, so the name read here is
                            // the category chosen in this row.
                            String text = parentView.getItemAtPosition(position).toString();

                            // The product reply is read from its text view at selection time. If
                            // that text is not a JSON object or lacks the category key, the
                            // JSONException is caught and the row's products are left as they
                            // were.
                            myJSONProductString = textViewJSONProduk.getText().toString();

                            try {
                                JSONObject jsonObject = new JSONObject(myJSONProductString);
                                // This overwrites the shared users_prod field with this row's
                                // category products.
                                users_prod = jsonObject.getJSONArray(text);

                                int numrequest_in_prod = Integer.valueOf(users_prod.length());

                                List<String> list_prod = new ArrayList<String>();
                                HashMap<String,String>hash = new HashMap<String,String>();

                                for (int i = 0; i < numrequest_in_prod; i++) {
                                    JSONObject jsonObject_loop_prod = users_prod.getJSONObject(i);

                                    nameProduk = jsonObject_loop_prod.optString("goods_sub_category_name").toString();
                                    idProduk = jsonObject_loop_prod.optString("id_goods_sub_category").toString();
                                    satuanProduk = jsonObject_loop_prod.optString("unit").toString();



                                    list_prod.add(nameProduk);
                                    // A repeated product name keeps the id put last.
                                    hash.put(nameProduk, idProduk);
                                }

                                // The row's map, at the row's index, as registerProduk reads it.
                                allHash.set(allSps.indexOf(SP2), hash);
                                // The old adapter is dropped before the new listener and adapter
                                // are set.
                                SP2.setAdapter(null);



                                SP2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                        // ArrayAdapter returns the position as the item id, so
                                        // this toast shows the zero-based position of the chosen
                                        // product.
                                        Toast.makeText(getApplicationContext(), String.valueOf(id), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parentView) {
                                    }

                                });

                                ArrayAdapter<String> dataAdapter_prod = new ArrayAdapter<String>(AddRequestActivity_BACKUP.this, android.R.layout.simple_spinner_item, list_prod);

                                dataAdapter_prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                SP2.setAdapter(dataAdapter_prod);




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
                gd.setColor(Color.RED); // Changes this drawbale to use a single color instead of a gradient
                gd.setCornerRadius(10);
                gd.setStroke(2, Color.WHITE);


                // The amount field is added to allEds in the same click that adds its spinner to
                // allSps, keeping the two lists index-aligned.
                EditText ET1 = new EditText(AddRequestActivity_BACKUP.this);
                ET1.setId(R.id.layout8);
                allEds.add(ET1);
                // The number input type brings up a numeric keyboard for the amount.
                ET1.setInputType(InputType.TYPE_CLASS_NUMBER);

                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.8f);
                lp6.setMargins(0,5,0,20);

                ET1.setLayoutParams(lp6);



                LL2.addView(SP2);
                LL3.addView(ET1);



                // The row lines are appended below the divider in this order: category, product,
                // amount.
                rl.addView(LL1);
                rl.addView(LL2);
                rl.addView(LL3);
                counter++;
            }

        });
    }

    class Triple {
        /**
         * Holds three strings, set once through the constructor.
         */
        Triple(String i, String j, String k) {
            this.i = i;
            this.j = j;
            this.k = k;
        }
        String i;
        String j;
        String k;
    }



    /**
     * Inflates R.layout.duplication and appends it to the infolayout container. Inflating with a
     * null parent means the root's layout_ attributes from the XML are not applied.
     */
    public void addChildLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = findViewById(R.id.infolayout);

        View view = layoutInflater.inflate(R.layout.duplication,
                null);
        linearLayout.addView(view);
    }

    /**
     * Reads every form field on the main thread, turns the shown names into ids through the
     * name-to-id maps, and builds the "~"-joined row strings. It then starts RegisterUser, which
     * sends the data and closes the screen only on the exact success reply.
     */
    private void registerProduk(){

        final String jenis_keperluan = input_jenis_keperluan.getText().toString();
        final String tanggal = input_tanggal.getText().toString();
        final String lokasi = input_lokasi.getText().toString();
        final String info = input_info.getText().toString();
        // the occasions did not load, so there is none to send
        if (spin.getSelectedItem() == null) {
            Toast.makeText(getApplicationContext(), "Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        text = spin.getSelectedItem().toString();
        // The spinner shows names, and the server expects the occasion id, so the name is mapped
        // back through spinnerMap.
        final String occasion = spinnerMap.get(text);
        // id_user is the uid read from the local database in onCreate.
        final String id_user = uid.toString();
        // When no product is selected, String.valueOf turns the null item into the text "null".
        // That key finds no id in spinnerMap_prod, so the value sent is the text "null".
        final String first_product = String.valueOf(spinnerMap_prod.get(String.valueOf(spin_produk.getSelectedItem())));
        // The amount of the fixed first row comes from input_price.
        final String first_count = input_price.getText().toString();
        // Only added rows are counted; the fixed first row is not. For example, two added rows
        // give "2" here and 3 in num_products_ints.
        final String num_products = String.valueOf(allEds.size());

        num_products_int = Integer.parseInt(num_products);
        num_products_ints = num_products_int + 1;


        String[] strings = new String[allEds.size()];
        String[] spinning = new String[allSps.size()];
        StringBuilder productsX = new StringBuilder();
        StringBuilder countsX  = new StringBuilder();

        // Amounts and product maps of the added rows are joined with "~"
        for (int i = 0; i < allEds.size(); i++) {
            strings[i] = allEds.get(i).getText().toString();
            // Every amount is followed by "~", including the last. Amounts 3 and 5 give "3~5~",
            // and no added rows give an empty string.
            countsX.append(strings[i] + "~");

        }

        Integer Eds = allSps.size();
        String[] textSpins = new String[Eds];

        for (int j = 0; j < Eds; j++) {
            // A row with no products shown has no selected item and sends "null".
            textSpins[j] = String.valueOf(allSps.get(j).getSelectedItem());
            // Each entry is the id of the product chosen in row j, from that row's map.
            spinning[j] = allHash.get(j).get(textSpins[j]);
            // Product ids follow the same "~" pattern as the amounts, so a row with no id adds
            // "null~".
            productsX.append(spinning[j] + "~");

            Log.d("Value ", "Val : " + textSpins[j]);
        }

        final String products = productsX.toString();
        final String counts = countsX.toString();

        // The task reads the final values captured above, so later edits to the form do not change
        // what is sent.
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterUserClass ruc = new RegisterUserClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A cancelable progress dialog with an indeterminate spinner is shown on the main
                // thread before the background work starts.
                loading = ProgressDialog.show(AddRequestActivity_BACKUP.this, "Please Wait",null, true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                // The server's reply text is always shown. The screen closes only when the reply
                // equals the exact success text.
                Toast.makeText(getApplicationContext(),s,Toast.LENGTH_LONG).show();
                if ("Berhasil Menambahkan Permintaan".equals(s)){
                    finish();
                }

            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> data = new HashMap<>();

                // Each pass writes the same eleven keys with the same values, so the map ends with
                // eleven entries whatever the row count.
                for (int i = 0; i < num_products_ints; i++) {

                    // The params indices follow the argument order passed to execute at the end of
                    // registerProduk; changing one order means changing the other.
                    data.put("jenis_keperluan",params[0]);
                    data.put("tanggal",params[1]);
                    data.put("lokasi",params[2]);
                    data.put("info",params[3]);
                    data.put("occasion",params[4]);
                    data.put("id_user",params[5]);
                    data.put("first_product",params[6]);
                    data.put("first_count",params[7]);
                    data.put("num_products",params[8]);
                    data.put("products",params[9]);
                    data.put("counts",params[10]);

                }

                // The address is built from the url string resource when the task runs.
                String ADD_REQUEST_URL = getString(R.string.url) + "android/addrequest";

                // Whatever sendPostRequest returns becomes s in onPostExecute.
                String result = ruc.sendPostRequest(ADD_REQUEST_URL,data);


                Log.d("Value ", "Val : " + data);

                return result;
            }
        }

        RegisterUser ru = new RegisterUser();
        // The argument order here must stay in step with the params indices read in
        // doInBackground.
        ru.execute(jenis_keperluan, tanggal, lokasi, info, occasion, id_user, first_product, first_count, num_products, products, counts);
    }

    /**
     * Downloads the occasion list in the background and hands the text to extractJSONOccasion. Any
     * failure yields a null reply, which leads to the load-failure toast.
     */
    private void getJSONOccasion(String url){
        class GetJSON extends AsyncTask<String, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(AddRequestActivity_BACKUP.this, "Please Wait...","Loading Content", true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                // A null reply leaves the view empty, so parsing fails and users stays null.
                textViewJSONOccasion.setText(s);

                extractJSONOccasion();
            }

            @Override
            protected String doInBackground(String... params) {

                String uri = params[0];

                BufferedReader bufferedReader = null;
                try {

                    URL url = new URL(uri);
                    // HttpURLConnection defaults to a GET request.
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();

                    bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    // readLine strips line endings, so a newline is put back after each line; trim
                    // removes the trailing one.
                    while((json = bufferedReader.readLine())!= null){
                        sb.append(json+"\n");
                    }

                    return sb.toString().trim();

                }catch(Exception e){
                    return null;
                }

            }
        }

        GetJSON gj = new GetJSON();
        gj.execute(url);
    }

    /**
     * Works like getJSONOccasion, but stores the category reply and fills the category spinner.
     */
    private void getJSONKategori(String url){
        class GetJSON extends AsyncTask<String, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(AddRequestActivity_BACKUP.this, "Please Wait...","Loading Content", true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                // The category reply goes through its text view, then extractJSONKategori parses
                // it and fills spin_kategori.
                textViewJSONKategori.setText(s);

                extractJSONKategori();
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
        }

        GetJSON gj = new GetJSON();
        gj.execute(url);
    }

    /**
     * Works like the other loaders, but the product reply is only stored here. Products reach a
     * spinner only when a category is selected.
     */
    private void getJSONProduk(String url){
        class GetJSON extends AsyncTask<String, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(AddRequestActivity_BACKUP.this, "Please Wait...","Loading Content", true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                // Later category selections, in the main spinner or in added rows, all read the
                // product reply back from this view.
                textViewJSONProduk.setText(s);
                // a category already selected before this reply came gets its products now
                if (spin_kategori.getSelectedItem() != null) {
                    listCombine_prod.clear();
                    extractJSONProduk(spin_kategori.getSelectedItem().toString());
                }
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
        }

        GetJSON gj = new GetJSON();
        gj.execute(url);
    }


    /**
     * Parses the stored occasion text into users and fills the occasion spinner. If parsing fails,
     * users keeps its earlier value, which is null on first load, and showDataOccasion reports the
     * failure.
     */
    private void extractJSONOccasion(){
        myJSONOccasionString = textViewJSONOccasion.getText().toString();

        try {
            users = new JSONObject(myJSONOccasionString).getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showDataOccasion();
    }

    private void extractJSONKategori(){
        myJSONCategoryString = textViewJSONKategori.getText().toString();

        try {
            // Both a body that is not a JSON object and a missing "result" key throw
            // JSONException, leaving users_cat unchanged.
            users_cat = new JSONObject(myJSONCategoryString).getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showDataKategori();
    }

    /**
     * Looks up the products stored under nama_kategori, adds their names to listCombine_prod and
     * their name-to-id pairs to spinnerMap_prod, then gives spin_produk a new adapter. A missing
     * key or unparsable reply is caught, and the spinner keeps whatever adapter it had.
     */
    private void extractJSONProduk(String nama_kategori){
        myJSONProductString = textViewJSONProduk.getText().toString();

        try {
            JSONObject jsonObject = new JSONObject(myJSONProductString);
            users_prod = jsonObject.getJSONArray(nama_kategori);

            int numrequest_in_prod = Integer.valueOf(users_prod.length());

            List<String> list_prod = new ArrayList<String>();


            for (int i = 0; i < numrequest_in_prod; i++) {
                JSONObject jsonObject_loop_prod = users_prod.getJSONObject(i);

                nameProduk = jsonObject_loop_prod.optString("goods_sub_category_name").toString();
                idProduk = jsonObject_loop_prod.optString("id_goods_sub_category").toString();


                list_prod.add(nameProduk);
                spinnerMap_prod.put(nameProduk, idProduk);
            }

            // Names are appended, not replaced, which is why callers clear listCombine_prod before
            // calling.
            listCombine_prod.addAll(list_prod);

            ArrayAdapter<String> dataAdapter_prod = new ArrayAdapter<String>(AddRequestActivity_BACKUP.this, android.R.layout.simple_spinner_item, listCombine_prod);

            dataAdapter_prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin_produk.setAdapter(dataAdapter_prod);



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the occasion names in reply order in spin and records each name's id in spinnerMap. If
     * two occasions share a name, both appear, but the map keeps the later id, so picking either
     * sends that id.
     */
    private void showDataOccasion(){
        // nothing was loaded, e.g. the request failed
        if (users == null) {
            Toast.makeText(getApplicationContext(), "Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int numrequest_in = Integer.valueOf(users.length());

            List<String> list = new ArrayList<String>();

            for (int i = 0; i < numrequest_in; i++) {
                JSONObject jsonObject_loop = users.getJSONObject(i);

                nameOccasion = jsonObject_loop.optString("occasion_name").toString();
                idOccasion = jsonObject_loop.optString("id_occasion").toString();

                list.add(nameOccasion);
                spinnerMap.put(nameOccasion, idOccasion);

            }

            List<String> listCombine = new ArrayList<String>();
            listCombine.addAll(list);


            // Setting the adapter gives the spinner its first item as the selection, so
            // registerProduk has an occasion even if the user never opens the list.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCombine);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(dataAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showDataProduk(){
    }

    /**
     * Lists the category names from users_cat in spin_kategori. The new adapter gives the spinner
     * a first selection, which reaches the listener set in onCreate and fills the product spinner
     * for that category.
     */
    private void showDataKategori(){
        // nothing was loaded, e.g. the request failed
        if (users_cat == null) {
            Toast.makeText(getApplicationContext(), "Data gagal dimuat.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int numrequest_in_cat = Integer.valueOf(users_cat.length());

            List<String> list_cat = new ArrayList<String>();
            HashMap<String,String>spinnerMap_cat = new HashMap<String,String>();

            for (int i = 0; i < numrequest_in_cat; i++) {
                JSONObject jsonObject_loop_cat = users_cat.getJSONObject(i);

                nameKategori = jsonObject_loop_cat.optString("goods_category_name").toString();
                idKategori = jsonObject_loop_cat.optString("id_goods_category").toString();

                list_cat.add(nameKategori);
                spinnerMap_cat.put(nameKategori, idKategori);
            }

            List<String> listCombine_cat = new ArrayList<>();
            listCombine_cat.addAll(list_cat);

            ArrayAdapter<String> dataAdapter_cat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCombine_cat);

            dataAdapter_cat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin_kategori.setAdapter(dataAdapter_cat);




        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same category name list from users_cat as showDataKategori and sets it on
     * spin_kategori_kw.
     */
    private void showDataKategoriKW(){
        try {
            int numrequest_in_cat = Integer.valueOf(users_cat.length());

            List<String> list_cat = new ArrayList<String>();
            HashMap<String,String>spinnerMap_cat = new HashMap<String,String>();

            for (int i = 0; i < numrequest_in_cat; i++) {
                JSONObject jsonObject_loop_cat = users_cat.getJSONObject(i);

                nameKategori = jsonObject_loop_cat.optString("goods_category_name").toString();
                idKategori = jsonObject_loop_cat.optString("id_goods_category").toString();

                list_cat.add(nameKategori);
                spinnerMap_cat.put(nameKategori, idKategori);
            }

            List<String> listCombine_cat = new ArrayList<>();
            listCombine_cat.addAll(list_cat);

            ArrayAdapter<String> dataAdapter_cat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCombine_cat);

            dataAdapter_cat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin_kategori_kw.setAdapter(dataAdapter_cat);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
