/*
 * Checks the "mine" area, friend finding and note reporting as the fixture demo user, who is
 * logged in before every test. Each test launches a screen, waits until a list shows a given text,
 * then compares the list's texts joined with "|" or checks which screen a tap starts. Contacts are
 * faked by installing a cursor for the phone content URI, and share or report sheets are read back
 * as the application's latest popup window. Some tests change the static API address or clear the
 * cached user info in place, so the order of steps inside a test matters.
 */
package com.qualazo.huatangji;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.qualazo.huatangji.activity.CollectActivity;
import com.qualazo.huatangji.activity.FollowAndFansActivity;
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.activity.MineActivity;
import com.qualazo.huatangji.activity.MyNoteActivity;
import com.qualazo.huatangji.activity.ZanedNoteActivity;
import com.qualazo.huatangji.activity.setting.AddFriendActivity;
import com.qualazo.huatangji.activity.setting.AddFriendFromPhoneActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.view.pinnedheaderlistview.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 (mine: header, my, liked and favourite notes, follows and fans, share sheet), 17 (friends from contacts, invitations) and 18 (report a note). */
@Config(qualifiers = "h1200dp")
public class MineTest extends AppTest {

    @Before
    public void login() {
        loginAs(DEMO_MOBILE);
    }

    private static PopupWindow sheet() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each row must follow the column order set here: display name, sort key, contact id, then
     * phone number.
     */
    private static void contacts(Object[][] rows) {
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER));
        contacts.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
    }

    @Test
    public void headerShowsTheUserAndOpensHerLists() {
        MineActivity a = launch(MineActivity.class);
        assertEquals("花糖妈妈 2 0 1 lv.3 120积分", String.join(" ", text(a, R.id.userName_tv), text(a, R.id.note_count_tv),
                text(a, R.id.follow_count_tv), text(a, R.id.fans_count_tv), text(a, R.id.level_tv), text(a, R.id.jifen_tv)));
        // Each entry holds the view to tap, the screen it must start and the "flag" extra expected
        // on it, null where none is set.
        Object[][] entries = {{R.id.note_btn_layout, MyNoteActivity.class, null}, {R.id.zanguode_layout, ZanedNoteActivity.class, null},
                {R.id.collect_layout, CollectActivity.class, null}, {R.id.follow_btn_layout, FollowAndFansActivity.class, "follow"},
                {R.id.fans_btn_layout, FollowAndFansActivity.class, "fans"}};
        for (Object[] e : entries) {
            click(a, (Integer) e[0]);
            assertEquals(e[2], opened(a, (Class<?>) e[1], "flag"));
        }
    }

    @Test
    public void myLikedAndFavouriteNotes() {
        // User 1 likes note 1 and keeps note 3, so the liked list must show the pigeon note only
        // and the favourites the carton note only.
        post("notelikes", "user_id", "1", "note_id", "1");
        post("favorites", "user_id", "1", "note_id", "3");
        MyNoteActivity mine = launch(MyNoteActivity.class);
        String notes = shows(mine, R.id.listView, "南瓜小米粥");
        // Own notes come newest first and exclude notes by others.
        assertTrue(notes.indexOf("糖糖今天笑得特别开心") < notes.indexOf("南瓜小米粥") && !notes.contains("鸽子"));
        // The grid button switches to the grid view, whose position 1 is note 2.
        click(mine, R.id.grid_btn_img);
        ((AbsListView) mine.findViewById(R.id.gridView)).performItemClick(null, 1, 0);
        assertEquals("2", opened(mine, IndexDetailActivity.class, "note_id"));
        String liked = shows(launch(ZanedNoteActivity.class), R.id.listView, "鸽子");
        assertFalse(liked.contains("纸盒") || liked.contains("南瓜"));
        String kept = shows(launch(CollectActivity.class), R.id.listView, "纸盒");
        assertFalse(kept.contains("鸽子") || kept.contains("南瓜"));
    }

    @Test
    public void aFailedPageOfLikedNotesIsAskedForAgain() {
        for (int i = 1; i <= 11; i++) {
            // Each post returns the created note's JSON, and its "id" is fed straight into the
            // like, giving eleven new liked notes.
            post("notelikes", "user_id", "1", "note_id", post("notes", "content", "第" + i + "篇").getAsJsonObject().get("id").getAsString());
        }
        ZanedNoteActivity a = launch(ZanedNoteActivity.class);
        PinnedHeaderListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // The bad path makes the next page request fail with the missing-endpoint toast. With the
        // address restored, a second scroll still reaches 22 rows, so the failed page is asked for
        // again instead of skipped.
        Constants.API_URL = server.url() + "x/";
        scrollToEnd(list);
        assertTrue(toast().contains("接口不存在"));
        Constants.API_URL = server.url();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 22);
    }

    @Test
    public void followsAndFans() {
        post("follows", "user_id", "1", "following_user_id", "3");
        FollowAndFansActivity follows = launch(FollowAndFansActivity.class, "flag", "follow");
        // The same screen serves both lists; its "flag" extra picks follows or fans and sets the
        // title.
        assertEquals("花糖记小助手|已关注|", shows(follows, R.id.listView, "花糖记小助手"));
        FollowAndFansActivity fans = launch(FollowAndFansActivity.class, "flag", "fans");
        assertEquals("小米爸爸|关注|", shows(fans, R.id.listView, "小米爸爸"));
        assertEquals("粉丝", text(fans, R.id.top_title));
    }

    @Test
    public void shareSheetSaysSharingFailed() {
        MineActivity a = launch(MineActivity.class);
        click(a, R.id.share_app_layout);
        View menu = sheet().getContentView();
        // The report button is hidden on the app share sheet. The first share button gives the
        // failure toast with code -1 and closes the sheet.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_jubao).getVisibility());
        menu.findViewById(R.id.btn1).performClick();
        assertEquals("分享失败[-1] ", toast());
        assertFalse(sheet().isShowing());
        // With no cached user the sheet still opens.
        Constants.userInfo = null;
        click(a, R.id.share_app_layout);
        assertTrue(sheet().isShowing());
    }

    @Test
    public void contactsSplitIntoJoinedAndNotJoinedToFollowOrInvite() {
        // The first number belongs to a registered user, so that contact lands in the joined list
        // with a follow button; the other goes to the invite list.
        contacts(new Object[][]{{"米爸", "mi ba", 1, "13900000001"}, {"王阿姨", "wang a yi", 2, "13700000002"}});
        AddFriendActivity friends = launch(AddFriendActivity.class);
        // These four buttons are only tapped; the test checks nothing they start.
        for (int id : new int[]{R.id.add_friend_from_weixin, R.id.add_friend_from_pengyouquan, R.id.add_friend_from_qq, R.id.add_friend_from_weibo}) {
            click(friends, id);
        }
        click(friends, R.id.add_friend_from_phone);
        AddFriendFromPhoneActivity a = launch(AddFriendFromPhoneActivity.class, nextStarted(friends));
        assertEquals("小米爸爸|米爸|关注|", shows(a, R.id.yes_listView, "米爸"));
        assertEquals("王阿姨|邀请|", shows(a, R.id.no_listView, "王阿姨"));
        ((AbsListView) a.findViewById(R.id.yes_listView)).getChildAt(0).findViewById(R.id.follow_btn_tv).performClick();
        // The follow is confirmed on the backend: user 1's follows must come to include user 2.
        waitFor(() -> api("GET", "follows?user_id=1", null).toString().contains("\"following_user_id\":\"2\""));
        View invite = ((AbsListView) a.findViewById(R.id.no_listView)).getChildAt(0).findViewById(R.id.follow_btn_tv);
        // Inviting texts the contact's number through SmsManager, shows a toast and disables that
        // row's button.
        invite.performClick();
        assertEquals("他喵的怎么不用花糖记？", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("13700000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("邀请", toast());
        assertFalse(invite.isEnabled());
    }

    @Test
    public void recycledInviteRowIsEnabledForTheNextContact() {
        contacts(new Object[][]{{"王阿姨", "wang a yi", 2, "13700000002"}, {"李叔", "li shu", 3, "13700000003"}});
        AbsListView list = launch(AddFriendFromPhoneActivity.class).findViewById(R.id.no_listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = item(list, 0);
        row.findViewById(R.id.follow_btn_tv).performClick();
        assertFalse(row.findViewById(R.id.follow_btn_tv).isEnabled());
        // Reusing row 0's disabled view for position 1 must give back an enabled button, so the
        // adapter resets it on every bind.
        assertTrue(list.getAdapter().getView(1, row, list).findViewById(R.id.follow_btn_tv).isEnabled());
    }

    @Test
    public void contactsWithNoneJoinedHideTheJoinedList() {
        contacts(new Object[][]{{"王阿姨", "wang a yi", 2, "13700000002"}});
        AddFriendFromPhoneActivity a = launch(AddFriendFromPhoneActivity.class);
        // With no contact registered, the joined section is hidden and the invite section stays
        // visible.
        waitFor(() -> a.findViewById(R.id.yes_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_layout).getVisibility());
    }

    @Test
    public void reportANoteFromItsShareSheet() {
        IndexDetailActivity a = launch(IndexDetailActivity.class, "note_id", "2");
        // Waits until the note's text is on screen before the sheet is opened.
        shows(a, android.R.id.content, "南瓜小米粥");
        click(a, R.id.btn_right);
        sheet().getContentView().findViewById(R.id.btn_jubao).performClick();
        // Reporting shows a toast, closes the sheet and starts no screen.
        assertEquals("举报成功", toast());
        assertFalse(sheet().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
