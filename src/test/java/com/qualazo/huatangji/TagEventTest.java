/*
 * Tests the tag and event screens against the test server: tag detail with its notes, follow and
 * unfollow, followed and hot tag lists, event lists, event detail, paging and joined events. The
 * h1200dp qualifier gives a screen 1200dp tall, so lists have room for more rows. Some tests point
 * Constants.API_URL at an unreachable or wrong address to force failures.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.huatangji.activity.FollowLableActivity;
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.activity.JoinedPartyActivity;
import com.qualazo.huatangji.activity.PartyActivity;
import com.qualazo.huatangji.activity.PartyDetailActivity;
import com.qualazo.huatangji.activity.TagDetailActivity;
import com.qualazo.huatangji.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 (tag detail and its notes, follow and unfollow, followed and hot tags) and 10 (events, event detail, joined events). */
@Config(qualifiers = "h1200dp")
public class TagEventTest extends AppTest {

    /**
     * Runs the lifecycle by hand instead of setup(). The content's root view gets a layout pass
     * after create, before start, postCreate, resume and visible.
     */
    private static <T extends Activity> T open(Class<T> type, Intent in) {
        ActivityController<T> c = Robolectric.buildActivity(type, in).create();
        layout(((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0));
        return c.start().postCreate(null).resume().visible().get();
    }

    /**
     * Returns user 1's tag follows as raw JSON text, so checks use a plain contains on the tag
     * name.
     */
    private String tagsFollowed() {
        return api("GET", "tagfollows?user_id=1", null).toString();
    }

    @Test
    public void tagDetailShowsItsNotesAndFollowsAndUnfollows() {
        loginAs(DEMO_MOBILE);
        TagDetailActivity a = open(TagDetailActivity.class,
                intent(TagDetailActivity.class, "lable_id", "1", "title", "萌宝日常", "is_follow", "0"));
        assertTrue(shows(a, R.id.main_layout, "晒出宝宝的日常小瞬间").startsWith("返回|萌宝日常|"));
        AbsListView grid = a.findViewById(R.id.gridView);
        // The tag has four notes, and the one at position 3 is expected to open note "1".
        waitFor(() -> grid.getCount() == 4);
        grid.performItemClick(null, 3, 0);
        assertEquals("1", opened(a, IndexDetailActivity.class, "note_id"));
        TextView follow = a.findViewById(R.id.follow_btn_tv);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The button text changes only after the server answers, so each flip is waited for before
        // checking the follow list.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertTrue(tagsFollowed().contains("萌宝日常"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("关注"));
        assertFalse(tagsFollowed().contains("萌宝日常"));
    }

    @Test
    public void failedTagNotesRefreshClosesTheHeader() {
        loginAs(DEMO_MOBILE);
        TagDetailActivity a = open(TagDetailActivity.class, intent(TagDetailActivity.class, "lable_id", "1", "title", "萌宝日常"));
        AbsListView grid = a.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 4);
        // Nothing listens on port 1 locally, so the refresh request fails.
        Constants.API_URL = "http://127.0.0.1:1/";
        View pull = a.findViewById(R.id.pull_refresh_view);
        pullDown(pull);
        // The header stays pulled open (negative scroll) while the request runs, and scrolls back
        // to 0 after the failure toast.
        assertTrue(pull.getScrollY() < 0);
        assertEquals("请求相关笔记列表失败.", toast());
        waitFor(() -> pull.getScrollY() == 0);
    }

    @Test
    public void followedAndHotTagsFollowFromTheListAndReloadOnReturn() {
        loginAs(DEMO_MOBILE);
        ActivityController<FollowLableActivity> c = Robolectric.buildActivity(FollowLableActivity.class).setup();
        FollowLableActivity a = c.get();
        assertEquals("宝宝辅食|1关注|1笔记|", shows(a, R.id.follow_listView, "宝宝辅食"));
        // Each hot row shows name, followers, notes and its follow button text, and
        // already-followed tags show 已关注.
        assertEquals("宝宝辅食|1关注|1笔记|已关注|萌宝日常|0关注|2笔记|关注|亲子游|0关注|1笔记|关注|手工DIY|0关注|1笔记|关注|",
                shows(a, R.id.hot_listView, "手工DIY"));
        AbsListView hot = a.findViewById(R.id.hot_listView);
        TextView follow = hot.getChildAt(1).findViewById(R.id.follow_btn_tv);
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertTrue(tagsFollowed().contains("萌宝日常"));
        // Pausing and resuming reloads the followed list, which now shows 萌宝日常 first with one
        // follower.
        c.pause().resume();
        assertEquals("萌宝日常|1关注|2笔记|宝宝辅食|1关注|1笔记|", shows(a, R.id.follow_listView, "萌宝日常"));
        ((AbsListView) a.findViewById(R.id.follow_listView)).performItemClick(null, 0, 0);
        Intent next = nextStarted(a);
        assertEquals("1", next.getStringExtra("lable_id"));
        // The list passes is_follow "1", so the detail screen opens showing 已关注.
        assertEquals("1", next.getStringExtra("is_follow"));
        TagDetailActivity detail = open(TagDetailActivity.class, next);
        assertEquals("已关注", text(detail, R.id.follow_btn_tv));
    }

    @Test
    public void eventsListOpensDetailWithItsNotesAndDaysLeft() {
        loginAs(DEMO_MOBILE);
        PartyActivity a = launch(PartyActivity.class);
        // The day counts accept two neighbouring values, because days left depend on the current
        // time. The third event has already ended.
        assertTrue(shows(a, R.id.listView, "活动已经结束").matches(
                "宝宝的第一个夏天\\|距离结束还有：4[45]天\\|晒晒宝宝的笑脸\\|距离结束还有：1[45]天\\|六一亲子运动会\\|活动已经结束\\|"));
        ((AbsListView) a.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        Intent next = nextStarted(a);
        assertEquals("1", next.getStringExtra("party_id"));
        PartyDetailActivity d = open(PartyDetailActivity.class, next);
        assertTrue(shows(d, R.id.main_layout, "距离结束还有").matches(
                "返回\\|晒晒宝宝的笑脸\\|分享\\|.*\\|晒晒宝宝的笑脸\\|距离结束还有：1[45]天\\|发一张宝宝最灿烂的笑脸照片.*"));
        AbsListView grid = d.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 3);
        // Position 0 of the detail grid is expected to start nothing, while position 2 opens note
        // "4".
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(d).getNextStartedActivity());
        grid.performItemClick(null, 2, 0);
        assertEquals("4", opened(d, IndexDetailActivity.class, "note_id"));
    }

    @Test
    public void refreshBroadcastReloadsTheFirstPageUntilTheListCloses() {
        loginAs(DEMO_MOBILE);
        ActivityController<PartyActivity> c = Robolectric.buildActivity(PartyActivity.class).setup();
        ListView list = c.get().findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        scrollToEnd(list);
        // Scrolling past the last page stores "[]" as party_list. A later refresh broadcast then
        // stores the first page again.
        waitFor(() -> "[]".equals(pref("party_list")));
        Intent refresh = new Intent(PartyActivity.PARTY_REFRESH_FILTER);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        waitFor(() -> pref("party_list").contains("晒晒宝宝的笑脸"));
        c.pause().stop().destroy();
        // After destroy, no receiver is left for the refresh action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).isEmpty());
    }

    @Test
    public void aFailedPageOfEventNotesIsAskedForAgain() {
        loginAs(DEMO_MOBILE);
        // The event starts with three notes, so eleven more make 14. Only 12 appear on the first
        // page.
        for (int i = 1; i <= 11; i++) {
            post("notes", "content", "第" + i + "篇", "event_id", "1");
        }
        PartyDetailActivity d = open(PartyDetailActivity.class, intent(PartyDetailActivity.class, "party_id", "1"));
        AbsListView grid = d.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 12);
        // A path under the server that does not exist, so the next page request fails with
        // "接口不存在".
        Constants.API_URL = server.url() + "x/";
        ShadowToast.reset();
        scrollToEnd(grid);
        assertTrue(toast().contains("接口不存在"));
        Constants.API_URL = server.url();
        // Once the address is restored, scrolling again must re-request the failed page and add
        // the last two notes.
        scrollToEnd(grid);
        waitFor(() -> grid.getCount() == 14);
    }

    @Test
    public void joinedEventsAreThoseTheUserPostedTo() {
        loginAs(DEMO_MOBILE);
        // Posting to event 2 makes it appear in the joined list, where position 0 is event "2".
        post("notes", "content", "糖糖第一次玩水", "event_id", "2");
        JoinedPartyActivity a = launch(JoinedPartyActivity.class);
        assertTrue(shows(a, R.id.listView, "晒晒宝宝的笑脸").matches(
                "宝宝的第一个夏天\\|距离结束还有：4[45]天\\|晒晒宝宝的笑脸\\|距离结束还有：1[45]天\\|"));
        ((AbsListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("2", opened(a, PartyDetailActivity.class, "party_id"));
    }

    @Test
    public void eventDetailWithoutLoginSendsToLogin() {
        // Without a logged-in user, the event screen shows the toast and goes to login.
        PartyDetailActivity d = launch(PartyDetailActivity.class, "party_id", "1");
        assertEquals("用户信息失效,请重新登录.", toast());
        started(d, LoginActivity.class);
    }
}
