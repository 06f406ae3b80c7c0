/*
 * Exercises the note detail screen and the feed rows for comments, replies, likes and favourites.
 * Every check goes both ways: what the screen shows and what the backend holds, read back with
 * held for a query. A test waits until both agree, since requests finish after the click returns.
 * Icons are compared by the drawable resource each ImageView was created from, and feed counters
 * by their text or colour.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.qualazo.huatangji.activity.IndexActivity;
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.activity.NoteCommentActivity;
import com.qualazo.huatangji.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: note detail, comments and replies; like and favourite, and undo each, from the detail and a feed. */
public class NoteTest extends AppTest {

    private int icon(Activity a, int id) {
        // Returns the resource id the view's drawable was created from, so the test can tell the
        // pressed icon from the plain one.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsPicturesTagsCommentsAndLikes() {
        loginAs(DEMO_MOBILE);
        IndexDetailActivity a = detail("2");
        ListView comments = a.findViewById(R.id.listView);
        // The detail is ready only when the comment list has its one comment and the likers'
        // avatars are shown.
        waitFor(() -> comments.getAdapter().getCount() == 1 && a.findViewById(R.id.avatars_layout).isShown());
        assertTrue(texts(a.findViewById(R.id.content_tv)).contains("南瓜小米粥"));
        assertEquals("花糖妈妈|", texts(a.findViewById(R.id.userName_tv)));
        // Note 2 belongs to the logged-in user, so no follow button is offered for its author.
        assertEquals(View.GONE, a.findViewById(R.id.follow_btn_tv).getVisibility());
        assertEquals("宝宝辅食|", texts(a.findViewById(R.id.tag_layout)));
        assertEquals("南瓜小米粥|", texts(a.findViewById(R.id.st_image_layout)));
        assertEquals(1, ((HorizontalListView) a.findViewById(R.id.filter_horizon_listview)).getAdapter().getCount());
        assertEquals(1, ((HorizontalListView) a.findViewById(R.id.avatarListView)).getAdapter().getCount());
        assertTrue(row(comments, 0).contains("小米爸爸|看起来好好吃，求做法！"));
        // Note 4 carries two filter pictures where note 2 has one.
        assertEquals(2, ((HorizontalListView) detail("4").findViewById(R.id.filter_horizon_listview)).getAdapter().getCount());
    }

    @Test
    public void postingACommentAndRefusingAnEmptyOne() {
        loginAs(DEMO_MOBILE);
        IndexDetailActivity a = detail("2");
        ListView comments = a.findViewById(R.id.listView);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        // An empty box is refused with a toast before any request is made.
        click(a, R.id.send_btn);
        assertEquals("评论内容不能为空.", ShadowToast.getTextOfLatestToast());
        EditText box = a.findViewById(R.id.comment_et);
        box.setText("我也试试");
        click(a, R.id.send_btn);
        waitFor(() -> comments.getAdapter().getCount() == 2);
        // The new comment goes to the top, the box is emptied, and the backend then holds two
        // comments, the first one by user 1.
        assertTrue(row(comments, 0).contains("花糖妈妈|我也试试"));
        assertEquals(0, box.length());
        JsonArray held = held("comments?note_id=2");
        assertEquals(2, held.size());
        assertEquals("1", held.get(0).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void scrollingToTheLastCommentLoadsTheNextPage() {
        loginAs(DEMO_MOBILE);
        // Ten more comments on top of the existing one make 11. The first page shows 10, and the
        // oldest comment arrives at row 10 only after scrolling to the end.
        for (int i = 1; i <= 10; i++) {
            post("comments", "note_id", "2", "content", "第" + i + "条");
        }
        ListView comments = detail("2").findViewById(R.id.listView);
        waitFor(() -> comments.getAdapter().getCount() == 10);
        scrollToEnd(comments);
        waitFor(() -> comments.getAdapter().getCount() == 11);
        assertTrue(row(comments, 10).contains("看起来好好吃，求做法！"));
    }

    @Test
    public void replyingThroughNoteCommentActivity() {
        loginAs(SECOND_MOBILE);
        IndexDetailActivity a = detail("2");
        ListView comments = a.findViewById(R.id.listView);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        comments.performItemClick(null, 0, 0);
        // Tapping a comment starts the reply screen with the note id and the tapped comment's id.
        Intent open = started(a, NoteCommentActivity.class);
        assertEquals("2", open.getStringExtra("note_id"));
        assertEquals("1", open.getStringExtra("comment_id"));
        NoteCommentActivity reply = launch(NoteCommentActivity.class, open);
        type(reply, R.id.content_edit, "用南瓜和小米一起煮");
        click(reply, R.id.btn_right);
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // The reply's result intent is handed back to the detail screen by hand. The reply must
        // then top the list and be stored with fid 1, the parent comment's id.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertTrue(row(comments, 0).contains("用南瓜和小米一起煮"));
        assertEquals("1", held("comments?note_id=2").get(0).getAsJsonObject().get("fid").getAsString());
    }

    @Test
    public void likeAndFavouriteFromTheDetailAndUndoEach() {
        loginAs(DEMO_MOBILE);
        IndexDetailActivity a = detail("2");
        String likes = "notelikes?note_id=2&user_id=1", favorites = "favorites?note_id=2&user_id=1";
        click(a, R.id.zan_btn);
        // Each second tap undoes the first; the backend record and the icon must both return to
        // their earlier state.
        waitFor(() -> held(likes).size() == 1 && icon(a, R.id.zan_btn) == R.drawable.article_praise_h);
        click(a, R.id.zan_btn);
        waitFor(() -> held(likes).isEmpty() && icon(a, R.id.zan_btn) == R.drawable.article_praise);
        click(a, R.id.collect_btn);
        waitFor(() -> held(favorites).size() == 1 && icon(a, R.id.collect_btn) == R.drawable.article_collect_h);
        click(a, R.id.collect_btn);
        waitFor(() -> held(favorites).isEmpty() && icon(a, R.id.collect_btn) == R.drawable.article_collect);
    }

    @Test
    public void likeAndFavouriteFromTheFeedAndUndoEach() {
        loginAs(DEMO_MOBILE);
        IndexActivity home = launch(IndexActivity.class);
        ListView list = home.findViewById(R.id.tuijian_pinnedListView);
        waitFor(() -> list.getAdapter().getCount() == 9);
        String likes = "notelikes?note_id=4&user_id=1", favorites = "favorites?note_id=4&user_id=1";
        // Row 2 of the recommended feed is note 4. Its like count moves from 1 back to 0, and the
        // favourite text colour switches between two values.
        zan(list).performClick();
        waitFor(() -> held(likes).size() == 1 && texts(zan(list)).equals("1|"));
        zan(list).performClick();
        waitFor(() -> held(likes).isEmpty() && texts(zan(list)).equals("0|"));
        collect(list).performClick();
        waitFor(() -> held(favorites).size() == 1 && collect(list).getCurrentTextColor() == 0xFFFF609E);
        collect(list).performClick();
        waitFor(() -> held(favorites).isEmpty() && collect(list).getCurrentTextColor() == 0xFF9C9C9C);
    }

    private static TextView zan(ListView list) {
        // Looked up again on each call, since the row view can be rebound after a change.
        return item(list, 2).findViewById(R.id.zan_btn_tv);
    }

    private static TextView collect(ListView list) {
        return item(list, 2).findViewById(R.id.collect_btn_tv);
    }
}
