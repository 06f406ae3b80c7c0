package com.qualazo.huatangji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.huatangji.activity.AccountActivity;
import com.qualazo.huatangji.activity.FollowAndFansActivity;
import com.qualazo.huatangji.activity.IndexActivity;
import com.qualazo.huatangji.activity.IndexDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.qualazo.huatangji.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 7 and 8: follow and unfollow a user from the feed, detail, account page and the lists; the account page's notes. */
public class FollowTest extends AppTest {

    private boolean follows(String user, String other) {
        return api("GET", "follows?user_id=" + user + "&following_user_id=" + other, null).getAsJsonArray().size() == 1;
    }

    private void toggle(TextView button, String user, String other, boolean now, String text) {
        button.performClick();
        waitFor(() -> follows(user, other) == now && button.getText().toString().equals(text));
    }

    private <T extends Activity> T open(Class<T> type, String key, String value) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value));
    }

    @Test
    public void followAndUnfollowFromTheFeedHeaders() {
        loginAs(DEMO_MOBILE);
        IndexActivity home = launch(IndexActivity.class);
        ListView list = home.findViewById(R.id.tuijian_pinnedListView);
        waitFor(() -> list.getAdapter().getCount() == 9 && HomeTest.row(list, 0).contains("小米爸爸|关注|"));
        TextView author = list.getAdapter().getView(3, null, list).findViewById(R.id.follow_btn_tv);
        assertEquals("关注", author.getText().toString());
        toggle(author, "1", "2", true, "已关注");
        toggle(author, "1", "2", false, "关注");
        toggle(list.getAdapter().getView(0, null, list).findViewById(R.id.follow_btn_tv), "1", "2", true, "已关注");
    }

    @Test
    public void followAndUnfollowFromTheDetail() {
        loginAs(DEMO_MOBILE);
        TextView button = NoteTest.detail("1").findViewById(R.id.follow_btn_tv);
        assertTrue(button.isShown());
        toggle(button, "1", "2", true, "已关注");
        toggle(button, "1", "2", false, "关注");
    }

    @Test
    public void followAndUnfollowFromTheAccountPage() {
        loginAs(SECOND_MOBILE);
        Activity a = open(AccountActivity.class, "user_id", "1");
        TextView button = a.findViewById(R.id.follow_btn);
        waitFor(() -> button.getText().toString().equals("已关注"));
        toggle(button, "2", "1", false, "关注");
        toggle(button, "2", "1", true, "已关注");
    }

    @Test
    public void unfollowFromTheFollowList() {
        loginAs(SECOND_MOBILE);
        Activity a = open(FollowAndFansActivity.class, "flag", "follow");
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("关注|", texts(a.findViewById(R.id.top_title)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("花糖妈妈|已关注|", texts(row));
        toggle(row.findViewById(R.id.fans_btn_tv), "2", "1", false, "关注");
    }

    @Test
    public void followBackFromTheFansListMakesItMutual() {
        loginAs(DEMO_MOBILE);
        Activity a = open(FollowAndFansActivity.class, "flag", "fans");
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("粉丝|", texts(a.findViewById(R.id.top_title)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小米爸爸|关注|", texts(row));
        toggle(row.findViewById(R.id.fans_btn_tv), "1", "2", true, "已关注");
        ListView following = open(FollowAndFansActivity.class, "flag", "follow").findViewById(R.id.listView);
        waitFor(() -> following.getAdapter().getCount() == 1);
        assertEquals("小米爸爸|相互关注|", texts(following.getAdapter().getView(0, null, following)));
    }

    @Test
    public void accountPageShowsTheNotesAsListAndGrid() {
        loginAs(SECOND_MOBILE);
        Activity a = open(AccountActivity.class, "user_id", "1");
        ListView list = a.findViewById(R.id.listView);
        GridView grid = a.findViewById(R.id.gridView);
        waitFor(() -> list.getAdapter().getCount() == 4 && texts(a.findViewById(R.id.top_title)).equals("花糖妈妈|"));
        String header = texts(a.getWindow().getDecorView());
        assertTrue(header, header.contains("lv.3|") && header.contains("记录糖糖长大的每一天|") && header.contains("粉丝1|"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("糖糖今天笑得特别开心"));
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("南瓜小米粥"));
        list.performItemClick(null, 3, 0);
        assertEquals("2", started(a, IndexDetailActivity.class).getStringExtra("note_id"));

        a.findViewById(R.id.grid_btn_img).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("4", started(a, IndexDetailActivity.class).getStringExtra("note_id"));
        a.findViewById(R.id.list_btn_img).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        assertEquals(View.GONE, open(AccountActivity.class, "user_id", "2").findViewById(R.id.follow_layout).getVisibility());
    }
}
