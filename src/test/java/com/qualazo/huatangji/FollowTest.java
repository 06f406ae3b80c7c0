/*
 * Checks following and unfollowing from each screen that offers it, plus the account page's notes
 * as list and grid, against the local API server. toggle clicks a follow button and waits until
 * both the server's follows record and the button text have changed, so each step proves the
 * request went through and the screen updated. Users are addressed by ids "1" and "2", which the
 * tests use for the demo and second accounts; onlyRow opens the follow or fans list and waits for
 * its single row.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualazo.huatangji.activity.AccountActivity;
import com.qualazo.huatangji.activity.FollowAndFansActivity;
import com.qualazo.huatangji.activity.IndexActivity;
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.adapter.FollowAndFansAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.FansItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 7 and 8: follow and unfollow a user from the feed, detail, account page and the lists; the account page's notes. */
public class FollowTest extends AppTest {

    private boolean follows(String user, String other) {
        // The server filters by both ids; exactly one match means the first user follows the
        // second.
        return held("follows?user_id=" + user + "&following_user_id=" + other).size() == 1;
    }

    private void toggle(TextView button, String user, String other, boolean now, String text) {
        button.performClick();
        // Waits on both at once, so neither a change only on screen nor one only on the server
        // passes.
        waitFor(() -> follows(user, other) == now && button.getText().toString().equals(text));
    }

    private View onlyRow(String flag, String title) {
        Activity a = launch(FollowAndFansActivity.class, "flag", flag);
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(title, texts(a.findViewById(R.id.top_title)));
        return item(list, 0);
    }

    @Test
    public void followAndUnfollowFromTheFeedHeaders() {
        loginAs(DEMO_MOBILE);
        IndexActivity home = launch(IndexActivity.class);
        ListView list = home.findViewById(R.id.tuijian_pinnedListView);
        // Nine rows with the first row's text showing the follow button mean the feed and its
        // follow states have loaded.
        waitFor(() -> list.getAdapter().getCount() == 9 && row(list, 0).contains("小米爸爸|关注|"));
        TextView author = item(list, 3).findViewById(R.id.follow_btn_tv);
        assertEquals("关注", author.getText().toString());
        toggle(author, "1", "2", true, "已关注");
        toggle(author, "1", "2", false, "关注");
        // After follow and unfollow through row 3, a freshly built row 0 can still follow the same
        // user.
        toggle(item(list, 0).findViewById(R.id.follow_btn_tv), "1", "2", true, "已关注");
    }

    @Test
    public void followAndUnfollowFromTheDetail() {
        loginAs(DEMO_MOBILE);
        TextView button = detail("1").findViewById(R.id.follow_btn_tv);
        assertTrue(button.isShown());
        toggle(button, "1", "2", true, "已关注");
        toggle(button, "1", "2", false, "关注");
    }

    @Test
    public void followAndUnfollowFromTheAccountPage() {
        loginAs(SECOND_MOBILE);
        Activity a = launch(AccountActivity.class, "user_id", "1");
        TextView button = a.findViewById(R.id.follow_btn);
        waitFor(() -> button.getText().toString().equals("已关注"));
        toggle(button, "2", "1", false, "关注");
        toggle(button, "2", "1", true, "已关注");
    }

    @Test
    public void failedUnfollowOnTheAccountPageKeepsTheFollow() {
        loginAs(SECOND_MOBILE);
        Activity a = launch(AccountActivity.class, "user_id", "1");
        TextView button = a.findViewById(R.id.follow_btn);
        waitFor(() -> button.getText().toString().equals("已关注"));
        // The extra path segment sends every later request to an unknown route, so the unfollow
        // fails and the server keeps the follow.
        Constants.API_URL = server.url() + "x/";
        ShadowToast.reset();
        button.performClick();
        assertTrue(toast().contains("接口不存在"));
        assertEquals("已关注", button.getText().toString());
        assertTrue(follows("2", "1"));
    }

    @Test
    public void accountPageSurvivesAProfileItCannotRead() throws Exception {
        loginAs(SECOND_MOBILE);
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            // Any /users/ path returns a username that is an object instead of a string; every
            // other path returns an empty array.
            byte[] out = (ex.getRequestURI().getPath().startsWith("/users/") ? "{\"username\":{}}" : "[]").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        odd.start();
        try {
            Constants.API_URL = "http://127.0.0.1:" + odd.getAddress().getPort() + "/";
            launch(AccountActivity.class, "user_id", "1");
            // Waits until the app logs the raw profile reply; reaching it without an exception
            // ending the test is the check.
            waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("response : {\"username\":{}}")));
        } finally {
            odd.stop(0);
        }
    }

    @Test
    public void recycledRowOfOneselfShowsTheButtonForTheNextUser() {
        UserInfo me = loginAs(DEMO_MOBILE);
        Activity a = launch(FollowAndFansActivity.class, "flag", "follow");
        // Rows are built by hand so their order is fixed: oneself first, then a user followed but
        // not following back.
        JsonObject other = json("id", "2", "username", "小米爸爸");
        other.addProperty("isFollowing", true);
        other.addProperty("isFollowed", false);
        JsonArray rows = new JsonArray();
        for (JsonObject user : new JsonObject[]{json("id", me.getId(), "username", "花糖妈妈"), other}) {
            JsonObject row = new JsonObject();
            row.add("followingUser", user);
            rows.add(row);
        }
        List<FansItem> items = new Gson().fromJson(rows, new TypeToken<List<FansItem>>() {}.getType());
        FollowAndFansAdapter adapter = new FollowAndFansAdapter(a, items, "follow");
        // Row 0 is oneself and shows no button; passing it back as convertView for row 1 checks
        // that the recycled row shows the button again.
        View row = adapter.getView(0, null, null);
        assertEquals("花糖妈妈|", texts(row));
        assertEquals("小米爸爸|已关注|", texts(adapter.getView(1, row, null)));
    }

    @Test
    public void unfollowFromTheFollowList() {
        loginAs(SECOND_MOBILE);
        View row = onlyRow("follow", "关注|");
        assertEquals("花糖妈妈|已关注|", texts(row));
        // Unfollowing user 1 as user 2 removes the only follow the list showed.
        toggle(row.findViewById(R.id.fans_btn_tv), "2", "1", false, "关注");
    }

    @Test
    public void followBackFromTheFansListMakesItMutual() {
        loginAs(DEMO_MOBILE);
        View row = onlyRow("fans", "粉丝|");
        assertEquals("小米爸爸|关注|", texts(row));
        toggle(row.findViewById(R.id.fans_btn_tv), "1", "2", true, "已关注");
        // After following back, the follow list labels the relation as mutual.
        assertEquals("小米爸爸|相互关注|", texts(onlyRow("follow", "关注|")));
    }

    @Test
    public void accountPageShowsTheNotesAsListAndGrid() {
        loginAs(SECOND_MOBILE);
        Activity a = launch(AccountActivity.class, "user_id", "1");
        ListView list = a.findViewById(R.id.listView);
        GridView grid = a.findViewById(R.id.gridView);
        // Four list rows plus the title show that both the notes and the profile have loaded.
        waitFor(() -> list.getAdapter().getCount() == 4 && texts(a.findViewById(R.id.top_title)).equals("花糖妈妈|"));
        String header = texts(a.getWindow().getDecorView());
        assertTrue(header, header.contains("lv.3|") && header.contains("记录糖糖长大的每一天|") && header.contains("粉丝1|"));
        assertTrue(row(list, 1).contains("糖糖今天笑得特别开心"));
        assertTrue(row(list, 3).contains("南瓜小米粥"));
        list.performItemClick(null, 3, 0);
        // List position 3 opens note 2, passed to the detail screen in the note_id extra.
        assertEquals("2", opened(a, IndexDetailActivity.class, "note_id"));

        click(a, R.id.grid_btn_img);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid has 2 entries against the list's 4 rows, and its position 0 opens note 4.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("4", opened(a, IndexDetailActivity.class, "note_id"));
        click(a, R.id.list_btn_img);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The second account is id 2, so opening its own account page hides the follow controls.
        assertEquals(View.GONE, launch(AccountActivity.class, "user_id", "2").findViewById(R.id.follow_layout).getVisibility());
    }
}
