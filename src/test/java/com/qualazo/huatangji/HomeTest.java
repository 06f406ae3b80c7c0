/*
 * Drives the home screen's three feeds through the test base's helpers: log in a fixture user,
 * launch IndexActivity, wait for a list's adapter to reach an expected row count, then check row
 * texts and what each tap starts. Tests that need a second page post notes before launch. Static
 * Constants fields are changed in place to drop the login or make requests fail.
 */
package com.qualazo.huatangji;

import android.view.View;
import android.widget.ListView;

import com.qualazo.huatangji.activity.AccountActivity;
import com.qualazo.huatangji.activity.IndexActivity;
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.activity.setting.AddChildActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.view.pinnedheaderlistview.PinnedHeaderListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the home feeds (recommended user and best notes, following, same age), pull-down reload and paging. */
public class HomeTest extends AppTest {

    @Test
    public void recommendedUserAndBestNotes() {
        loginAs(DEMO_MOBILE);
        IndexActivity home = launch(IndexActivity.class);
        ListView list = home.findViewById(R.id.tuijian_pinnedListView);
        // Waiting on row 0's text as well as the count means the assertions run only after the
        // user row is bound, not just counted.
        waitFor(() -> list.getAdapter().getCount() == 9 && row(list, 0).contains("小米爸爸|关注|"));
        assertTrue(row(list, 1).contains("花糖妈妈"));
        assertTrue(row(list, 2).contains("糖糖今天笑得特别开心"));
        assertTrue(row(list, 4).contains("纸盒"));
        assertTrue(row(list, 8).contains("鸽子"));
        // The rows open different things: 1 and 2 both lead to note 4, the user row at 0 to user
        // 2, and row 3 to note 3. The final null check shows no extra screen was started.
        list.performItemClick(null, 2, 0);
        assertEquals("4", opened(home, IndexDetailActivity.class, "note_id"));
        list.performItemClick(null, 0, 0);
        assertEquals("2", opened(home, AccountActivity.class, "user_id"));
        list.performItemClick(null, 1, 0);
        assertEquals("4", opened(home, IndexDetailActivity.class, "note_id"));
        assertTrue(row(list, 3).contains("小米爸爸"));
        list.performItemClick(null, 3, 0);
        assertEquals("3", opened(home, IndexDetailActivity.class, "note_id"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void followingFeedAndItsLoginRule() {
        loginAs(SECOND_MOBILE);
        IndexActivity home = launch(IndexActivity.class);
        ListView list = home.findViewById(R.id.follow_pinnedListView);
        click(home, R.id.btn_guanzhu);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // When the following feed shows, the recommended list's refresh container is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tuijian_list_pull_refresh_view).getVisibility());
        assertTrue(row(list, 1).contains("糖糖今天笑得特别开心"));
        assertTrue(row(list, 3).contains("南瓜小米粥"));
        list.performItemClick(null, 3, 0);
        assertEquals("2", opened(home, IndexDetailActivity.class, "note_id"));

        // With the cached user info cleared, the same tab must show the relogin toast and start
        // LoginActivity instead of loading.
        Constants.userInfo = null;
        click(home, R.id.btn_guanzhu);
        assertEquals("用户信息失效,请重新登录.", ShadowToast.getTextOfLatestToast());
        started(home, LoginActivity.class);
    }

    @Test
    public void sameAgeFeedAsksForAChildFirst() {
        // A newly bound number has no child yet, so the same-age tab opens AddChildActivity with
        // flag "new". After a child and a note are posted, the same tap loads two rows.
        String mobile = "13700000002";
        post("sms/code", "mobile", mobile);
        post("user/binding", "mobile", mobile, "code", server.smsCode(mobile), "password", PASSWORD);
        loginAs(mobile);
        IndexActivity home = launch(IndexActivity.class);
        click(home, R.id.btn_tongling);
        assertEquals("new", opened(home, AddChildActivity.class, "flag"));

        post("babies", "name", "豆豆", "sex", "1", "status", "2", "birthday", "1262347200");
        post("notes", "content", "豆豆会走路了");
        ListView list = home.findViewById(R.id.same_pinnedListView);
        click(home, R.id.btn_tongling);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(row(list, 1).contains("豆豆会走路了"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pullDownReloadsAndScrollingToTheEndPages() {
        loginAs(DEMO_MOBILE);
        // Eight more notes push the feed past one page: 21 rows with number 12 at row 2, then 25
        // after paging. A pull-down from the top brings it back to 21, so the reload replaces rows
        // instead of adding them.
        for (int i = 5; i <= 12; i++) {
            post("notes", "content", "第" + i + "篇");
        }
        IndexActivity home = launch(IndexActivity.class);
        PinnedHeaderListView list = home.findViewById(R.id.tuijian_pinnedListView);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertTrue(row(list, 2).contains("第12篇"));

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertTrue(row(list, 24).contains("鸽子"));

        list.setSelection(0);
        layout(list);
        pullDown(home.findViewById(R.id.tuijian_list_pull_refresh_view));
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertTrue(row(list, 20).contains("纸盒"));
    }

    /** Pages the tab's list to its end, then taps the tab again: its first page replaces the list. */
    private static void pageThenTapAgain(IndexActivity home, int tab, int listId, int paged) {
        PinnedHeaderListView list = home.findViewById(listId);
        click(home, tab);
        waitFor(() -> list.getAdapter().getCount() == 20);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == paged);
        click(home, tab);
        // Waiting for the count to leave paged, then requiring exactly 20, fails if the tap
        // appended the first page or loaded it twice.
        waitFor(() -> list.getAdapter().getCount() != paged);
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void tappingThePagedFollowOrSameAgeTabAgainShowsItsFirstPageOnce() {
        loginAs(DEMO_MOBILE);
        // Ten extra notes give the same-age feed 28 rows after paging; the following feed reaches
        // 24.
        for (int i = 5; i <= 14; i++) {
            post("notes", "content", "第" + i + "篇");
        }
        pageThenTapAgain(launch(IndexActivity.class), R.id.btn_tongling, R.id.same_pinnedListView, 28);
        loginAs(SECOND_MOBILE);
        pageThenTapAgain(launch(IndexActivity.class), R.id.btn_guanzhu, R.id.follow_pinnedListView, 24);
    }

    @Test
    public void failedSameAgeRefreshClosesTheHeader() {
        loginAs(DEMO_MOBILE);
        IndexActivity home = launch(IndexActivity.class);
        PinnedHeaderListView list = home.findViewById(R.id.same_pinnedListView);
        click(home, R.id.btn_tongling);
        waitFor(() -> list.getAdapter().getCount() == 8);
        // Nothing answers at this address, so the refresh fails. The pull first leaves the header
        // open (negative scrollY), and the test passes only once it scrolls back to 0.
        Constants.API_URL = "http://127.0.0.1:1/";
        View pull = home.findViewById(R.id.same_list_pull_refresh_view);
        pullDown(pull);
        assertTrue(pull.getScrollY() < 0);
        waitFor(() -> pull.getScrollY() == 0);
    }
}
