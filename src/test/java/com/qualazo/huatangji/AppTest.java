/*
 * Base class for the app's Robolectric tests: before each test it starts an ApiServer on a
 * loopback port, points Constants.API_URL at it and clears the logged-in user, and it stops the
 * server afterwards. Tests set up and check data either through the UI helpers (launch, type,
 * click) or straight against the server with api and its shortcuts post, held and login, which
 * send the token field as a bearer header once loginAs or a test has set it. Since replies reach
 * the app on the main looper, checks of asynchronous results go through waitFor, which repeatedly
 * idles that looper; nextStarted, toast, shows and detail are built on it.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.common.PreferencesUtils;
import com.qualazo.huatangji.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the API stand-in on a loopback port, with the app's API setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seeded demo account (stubs/server-data/seed.json). */
    protected static final String DEMO_MOBILE = "13800000000";
    /**
     * Another account the server accepts with PASSWORD; the follow tests use it opposite the demo
     * account.
     */
    protected static final String SECOND_MOBILE = "13900000001";
    /**
     * The one password loginAs sends, whatever the mobile.
     */
    protected static final String PASSWORD = "123456";

    protected ApiServer server;
    /**
     * Bearer token for api(); while null, requests go without an Authorization header. loginAs
     * sets it and tests may overwrite it.
     */
    protected String token;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // The app builds its request URLs from Constants.API_URL, so this routes them to the
        // server just started.
        Constants.API_URL = server.url();
        // Constants.userInfo is static and outlives activities, so a user left by an earlier test
        // is cleared here.
        Constants.userInfo = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the API and keeps what LoginActivity keeps, as a saved session. */
    protected UserInfo loginAs(String mobile) {
        // Writes under "config" the same keys the login tests read back, such as token and
        // user_info_vo, then sets Constants.userInfo, so screens start logged in without going
        // through LoginActivity.
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("password", PASSWORD);
        JsonObject reply = api("POST", "user/login", body).getAsJsonObject();
        // Keeping the token makes every later api() call in the test run as this user.
        token = reply.get("token").getAsString();
        UserInfo user = new Gson().fromJson(reply.get("user"), UserInfo.class);
        PreferencesUtils prefs = new PreferencesUtils(RuntimeEnvironment.getApplication(), "config");
        prefs.putString("user_info_vo", reply.get("user").toString());
        prefs.putString("token", token);
        prefs.putString("token_type", reply.get("token_type").getAsString());
        prefs.putString("user_login_weibo", "phone");
        prefs.putString("user_phone", mobile);
        prefs.putString("user_phone_password", PASSWORD);
        Constants.userInfo = user;
        return user;
    }

    /** A request to the stand-in with the logged-in token, to set up or check what it holds. */
    protected JsonElement api(String method, String path, JsonElement body) {
        try {
            // The path is appended as is, so it takes no leading slash and may carry a query
            // string, as in held("babies?user_id=...").
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and up reads the error body instead of throwing, so tests can assert on
            // an errors field; either body must be JSON or parsing fails.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any I/O or parse failure becomes an AssertionError, so the test fails at the call
            // and callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views can be found and clicked at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // 500 rounds of idling plus a 20 ms sleep give the roughly 10 s limit; the sleep gives
        // background network threads time to post their results.
        for (int i = 0; i < 500; i++) {
            // Runs every task queued on the main looper so far, which is where replies are handed
            // to the app.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it takes; getNextStartedActivity
        // removes it from the queue, so it cannot be read a second time.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        // Waits only for some toast to exist; callers reset ShadowToast first whenever an older
        // toast could already satisfy this.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts shown under a view, for checking what the user sees. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    protected static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // reading the missing last value.
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    protected JsonElement post(String path, String... fields) {
        return api("POST", path, json(fields));
    }

    protected JsonArray held(String path) {
        return api("GET", path, null).getAsJsonArray();
    }

    protected JsonObject login(String mobile, String password) {
        return post("user/login", "mobile", mobile, "password", password).getAsJsonObject();
    }

    protected static String pref(String key) {
        // Reads the same "config" file loginAs writes; gives null when the key is absent.
        return new PreferencesUtils(RuntimeEnvironment.getApplication(), "config").getString(key, null);
    }

    protected static Intent intent(Class<?> type, String... extras) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), type);
        // Same key-value pairing as json(), each extra added as a string.
        for (int i = 0; i < extras.length; i += 2) {
            in.putExtra(extras[i], extras[i + 1]);
        }
        return in;
    }

    protected static <T extends Activity> T launch(Class<T> type, String... extras) {
        return launch(type, intent(type, extras));
    }

    protected static IndexDetailActivity detail(String noteId) {
        IndexDetailActivity a = launch(IndexDetailActivity.class, "note_id", noteId);
        // The detail screen fills content_tv after its request returns; non-empty text shows the
        // note has loaded.
        waitFor(() -> ((TextView) a.findViewById(R.id.content_tv)).length() > 0);
        return a;
    }

    protected static Intent started(Activity from, Class<?> type) {
        Intent next = nextStarted(from);
        // Compares class names so a wrong target fails here with both names in the message.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static String opened(Activity from, Class<?> type, String extra) {
        return started(from, type).getStringExtra(extra);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String shows(Activity a, int id, String text) {
        View v = a.findViewById(id);
        // Waits for the text to appear anywhere under the view, then returns the whole joined text
        // for further checks.
        waitFor(() -> texts(v).contains(text));
        return texts(v);
    }

    protected static View item(AbsListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so rows outside the visible
        // area can be inspected too.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String row(AbsListView list, int position) {
        return texts(item(list, position));
    }

    /** Shows the list's last row and reports that scrolling stopped there, as a fling to its end does. */
    protected static void scrollToEnd(AbsListView list) {
        // setSelection takes effect on the next layout, hence layout(list) before the scroll
        // listener is told scrolling has stopped.
        list.setSelection(list.getCount() - 1);
        layout(list);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected static void layout(View v) {
        // Measures at exactly the screen size and lays out at the origin, so the view and its
        // children get real bounds.
        int w = v.getResources().getDisplayMetrics().widthPixels, h = v.getResources().getDisplayMetrics().heightPixels;
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Pulls the pull-to-refresh view down past its header, which starts a refresh. */
    protected static void pullDown(View pull) {
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y; x stays 100, so the finger drags straight down from y 10
        // to 400 before lifting, all events sharing one timestamp.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped with all their children, so the text matches what
        // is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text ends with '|', e.g. a name then a button label gives "name|label|", the
            // form tests match against.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
