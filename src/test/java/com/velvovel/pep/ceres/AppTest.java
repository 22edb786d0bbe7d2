/*
 * Base class for the app tests. Its static helpers drive screens as a user would, with login, next
 * and openRow chaining LoginActivity to MainActivity and then to a detail screen. Results are
 * checked by calling the server's API directly through api, idOf and detail. waitFor is the one
 * way tests let background AsyncTasks and the main looper catch up, and row and openRow build on
 * it for lists that fill asynchronously.
 */
package com.velvovel.pep.ceres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against a fresh stubs/server.py per test class, reached through
 * the app's own URLs by the JVM's http.proxyHost/http.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // redirectErrorStream merges the server's error output into the stream read below.
        server = new ProcessBuilder("python3", "stubs/server.py", "0").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server writes its first line, which must end with the port after the
        // last space; a line ending in " 8123" gives proxy port 8123.
        String line = out.readLine();
        // The rest of the output is read and dropped on a daemon thread. This keeps a full pipe
        // from stalling the server and keeps the thread from holding the JVM open.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keep the pipe empty
                }
            } catch (Exception e) {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
    }

    @AfterClass
    public static void stopServer() {
        // destroy ends the server, so the next test class starts its own.
        server.destroy();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds. Each step advances the main looper's clock by 20 ms, checks
        // the condition, then sleeps 20 ms of real time so background threads can finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws, so the loop ends here once the deadline has passed.
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the step while the app can't reach its server, as with no network. */
    static void offline(Callable<?> step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The proxy port is swapped only for the step and restored in finally even when the step
        // throws, so later calls reach the server again.
        System.setProperty("http.proxyPort", "1");
        try {
            step.call();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Calls the server's API by the app's URL: GET without a form, else a form POST. */
    static String api(String path, String form) throws Exception {
        // The host in this URL is never contacted itself, because the proxy properties send the
        // request to the stub server.
        HttpURLConnection con = (HttpURLConnection) new URL("http://app.example/android/" + path).openConnection();
        if (form != null) {
            // setDoOutput turns the request into a POST once the body is written.
            con.setDoOutput(true);
            try (OutputStream os = con.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            for (String l; (l = br.readLine()) != null; ) {
                sb.append(l);
            }
            return sb.toString();
        }
    }

    /** Stores a request of Andi's (role 1) with two items through the API; returns its id. */
    static String createRequest(String title) throws Exception {
        assertEquals("Berhasil Menambahkan Permintaan", api("addrequest", "jenis_keperluan=" + title
                + "&tanggal=20-12-2026&lokasi=Ruang+1&info=Pagi&occasion=1&id_user=1&first_product=11"
                + "&first_count=3&num_products=1&products=22~&counts=12~"));
        // The id comes from the stored history, because the add reply carries only the success
        // message.
        return idOf(title);
    }

    /** The id of Andi's request titled so, as his history on the server lists it. */
    static String idOf(String title) throws Exception {
        JSONArray history = new JSONObject(api("loadhistory/1", null)).getJSONArray("result");
        // The first request with a matching title wins, so tests give each request its own title.
        for (int i = 0; i < history.length(); i++) {
            if (history.getJSONObject(i).getString("judul").equals(title)) {
                return history.getJSONObject(i).getString("id_request");
            }
        }
        throw new AssertionError("request not stored");
    }

    /** The server's view of a request: its viewdetail rows. */
    static JSONArray detail(String id) throws Exception {
        return new JSONObject(api("viewdetail/" + id, null)).getJSONArray("result");
    }

    static String status(String id) throws Exception {
        return detail(id).getJSONObject(0).getString("nostatus");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the started activity is of another class; when nothing was started, the null
        // intent throws instead.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the intent passes its extras, such as ID_REQUEST, and setup runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Logs in from the launcher as a user would; returns the MainActivity it opens. */
    static ActivityController<MainActivity> login(String username, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.button_login).performClick();
        // openMain starts MainActivity and then calls finish, so isFinishing marks a successful
        // login.
        waitFor(() -> login.isFinishing());
        return next(login, MainActivity.class);
    }

    /** The row titled so in the main screen's list as it stands, or null. */
    static View shownRow(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // populateItems lays out the adapter's rows so that getChildAt can see them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.judul)).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row titled so, once the list shows it. */
    static View row(MainActivity main, String title) throws Exception {
        // The list fills only after its AsyncTask reply is applied, so the row has to be waited
        // for.
        waitFor(() -> shownRow(main, title) != null);
        return shownRow(main, title);
    }

    /** Taps the row titled so and opens the detail screen it starts, once it shows the request. */
    static <T extends Activity> ActivityController<T> openRow(MainActivity main, String title, Class<T> screen) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.list);
        // The position is the row's index among the list's laid-out children.
        shadowOf(list).performItemClick(list.indexOfChild(row(main, title)));
        final ActivityController<T> detail = next(main, screen);
        // The detail screen loads its request in the background, and its title appearing shows
        // that the load is done.
        waitFor(() -> text(detail.get(), R.id.judul).equals(title));
        return detail;
    }
}
