/*
 * Checks the notice centre as the demo user after the second user has followed, liked and
 * commented in setup. NotifyActivity shows system notices and comment notices in separate lists,
 * each paged on its own. Follow and like notices open from header buttons. One test builds the
 * comment adapter directly from Gson-parsed items to check that a reused row view holds nothing
 * from its previous position.
 */
package com.qualazo.huatangji;

import android.view.View;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.qualazo.huatangji.adapter.NotifyCommentListAdapter;
import com.qualazo.huatangji.entity.NotifyCommentItem;

import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.activity.NotifyActivity;
import com.qualazo.huatangji.activity.NotifyNewFansActivity;
import com.qualazo.huatangji.activity.NotifyZanActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: system notices (opening the note), comment notices, new fans and new likes. */
@Config(qualifiers = "h1200dp")
public class NoticeTest extends AppTest {

    @Before
    public void secondUserFollowsLikesAndComments() {
        loginAs(SECOND_MOBILE);
        // Removing the follow before posting it means the follow is created in this setup,
        // whatever the fixtures already held.
        post("follow/remove", "user_id", "2", "following_user_id", "1");
        post("follows", "user_id", "2", "following_user_id", "1");
        post("notelikes", "user_id", "2", "note_id", "4");
        post("comments", "note_id", "2", "content", "南瓜粥真香");
        loginAs(DEMO_MOBILE);
    }

    @Test
    public void systemAndCommentNoticesOpenTheirNote() {
        NotifyActivity a = launch(NotifyActivity.class);
        String system = shows(a, R.id.notify_listView, "活动进行中");
        // The regex requires both system notices in order, with any text between them.
        assertTrue(system, system.matches(".*花糖记小助手\\|你的笔记“南瓜小米粥”被选为精选笔记啦！\\|.*\\|花糖记小助手\\|欢迎来到花糖记！.*"));
        AbsListView list = a.findViewById(R.id.notify_listView);
        // Row 2 starts nothing, while row 1 opens note 2.
        list.performItemClick(null, 2, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        assertEquals("2", opened(a, IndexDetailActivity.class, "note_id"));
        click(a, R.id.comment_btn_tv);
        assertTrue(shows(a, R.id.comment_listView, "南瓜粥真香").startsWith("小米爸爸|南瓜粥真香|"));
        ((AbsListView) a.findViewById(R.id.comment_listView)).getChildAt(0).performClick();
        assertEquals("2", opened(a, IndexDetailActivity.class, "note_id"));
    }

    @Test
    public void commentsPageOnFromTheirOwnPageAfterTheNoticesPaged() {
        loginAs(SECOND_MOBILE);
        for (int i = 1; i <= 10; i++) {
            post("comments", "note_id", "2", "content", "第" + i + "条");
        }
        loginAs(DEMO_MOBILE);
        NotifyActivity a = launch(NotifyActivity.class);
        AbsListView notices = a.findViewById(R.id.notify_listView), comments = a.findViewById(R.id.comment_listView);
        waitFor(() -> notices.getCount() == 3 && comments.getCount() == 10);
        scrollToEnd(notices);
        // Paging the notices to their end stores an empty "notify_list" preference. Comments must
        // still page from 10 to 11 afterwards, so their paging is kept apart from the notices'.
        waitFor(() -> "[]".equals(pref("notify_list")));
        click(a, R.id.comment_btn_tv);
        scrollToEnd(comments);
        waitFor(() -> comments.getCount() == 11);
    }

    @Test
    public void recycledCommentRowKeepsNothingOfTheRowBefore() {
        NotifyActivity a = launch(NotifyActivity.class);
        JsonArray rows = new JsonArray();
        // The type 2 item carries an ext JSON string with a name, text and note id; the type 1
        // item has an empty ext.
        rows.add(json("type", "2", "ext", json("username", "小米爸爸", "content", "真香", "note_id", "2").toString()));
        rows.add(json("type", "1", "ext", "{}"));
        List<NotifyCommentItem> items = new Gson().fromJson(rows, new TypeToken<List<NotifyCommentItem>>() {}.getType());
        NotifyCommentListAdapter adapter = new NotifyCommentListAdapter(a, items);
        View row = adapter.getView(0, null, null);
        assertTrue(texts(row).contains("小米爸爸|真香|"));
        // Binding the second item into the first item's view must clear the name and text. A tap
        // must then start nothing, since this item has no note id.
        row = adapter.getView(1, row, null);
        assertFalse(texts(row), texts(row).contains("小米爸爸") || texts(row).contains("真香"));
        row.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void newFansAndLikesOpenFromTheHeader() {
        NotifyActivity a = launch(NotifyActivity.class);
        click(a, R.id.fans_layout);
        NotifyNewFansActivity fans = launch(NotifyNewFansActivity.class, nextStarted(a));
        assertTrue(shows(fans, R.id.listView, "关注了你").startsWith("小米爸爸|"));
        click(a, R.id.zan_layout);
        NotifyZanActivity likes = launch(NotifyZanActivity.class, nextStarted(a));
        // The likes list starts with the second user, and tapping that row opens the liked note 4.
        assertTrue(shows(likes, R.id.listView, "小米爸爸").startsWith("小米爸爸|赞了你的笔记|赞了你的笔记|"));
        ((AbsListView) likes.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("4", opened(likes, IndexDetailActivity.class, "note_id"));
    }
}
