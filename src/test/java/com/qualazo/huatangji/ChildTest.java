/*
 * Tests adding and editing a child record through AddChildActivity, reached from the child list in
 * ChangeUserInfoActivity, with the demo account logged in before each test. Every check reads the
 * result back from the server's babies list for that user, taking the last entry as the one just
 * added or edited. The dialog helpers pick list items and dates on the latest dialog Robolectric
 * recorded, and pickBirthday returns the epoch seconds of local midnight on the chosen day, the
 * value the server is then expected to hold.
 */
package com.qualazo.huatangji;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualazo.huatangji.activity.setting.AddChildActivity;
import com.qualazo.huatangji.activity.setting.ChangeUserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: add a child and edit it; AddChildActivity's hidden rows, status and sex codes and birthday in seconds. */
public class ChildTest extends AppTest {

    /**
     * Id of the logged-in demo user, used to filter the server's babies list.
     */
    private String userId;

    @Before
    public void login() {
        userId = loginAs(DEMO_MOBILE).getId();
    }

    private JsonArray babies() {
        return held("babies?user_id=" + userId);
    }

    private JsonObject lastBaby() {
        JsonArray all = babies();
        // Relies on the newest child being last in the server's list; an empty list throws.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static void choose(AddChildActivity a, int row, int item) {
        click(a, row);
        // The row opens an item-list dialog and clickOnItem picks by index; for the sex row, 0 and
        // 1 save the two different values addChildThenEditIt checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static long pickBirthday(AddChildActivity a, int year, int month, int day) {
        click(a, R.id.user_birthday_layout);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so the 1-based month is shifted down by one.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date-set callback update the activity before the caller saves.
        shadowOf(getMainLooper()).idle();
        // E.g. 2024-03-05 becomes that day's 00:00 in the JVM's default zone, in seconds, so the
        // expected value follows the machine's time zone just as the activity's does.
        return LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private AddChildActivity open(int position) {
        ChangeUserInfoActivity profile = launch(ChangeUserInfoActivity.class);
        ListView list = profile.findViewById(R.id.baby_listView);
        // Waits until the adapter has one row per child on the server, so a position taken from
        // babies() points at the matching row.
        waitFor(() -> list.getAdapter().getCount() == babies().size());
        // A negative position means adding through the button; otherwise the row at that position
        // is clicked to edit it.
        if (position < 0) {
            click(profile, R.id.add_child_btn);
        } else {
            list.performItemClick(item(list, position), position, position);
        }
        Intent next = nextStarted(profile);
        // The flag extra tells AddChildActivity which mode it was opened in: "new" for the button,
        // "change" for a row.
        assertEquals(position < 0 ? "new" : "change", next.getStringExtra("flag"));
        return launch(AddChildActivity.class, next);
    }

    private static void save(AddChildActivity a) {
        // Reset so a later toast check sees only what this save produced.
        ShadowToast.reset();
        click(a, R.id.btn_right_btn);
    }

    private static int shown(AddChildActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void addChildThenEditIt() {
        AddChildActivity add = open(-1);
        type(add, R.id.user_name_et, "豆豆");
        choose(add, R.id.user_sex_layout, 0);
        long birthday = pickBirthday(add, 2024, 3, 5);
        save(add);
        assertEquals("添加成功.", toast());
        JsonObject baby = lastBaby();
        assertEquals("豆豆", baby.get("name").getAsString());
        assertEquals("男", baby.get("sex").getAsString());
        // With no state chosen, the saved status is "2".
        assertEquals("2", baby.get("status").getAsString());
        // The stored birthday must equal the seconds pickBirthday computed.
        assertEquals(birthday, baby.get("birthday").getAsLong());

        AddChildActivity edit = open(babies().size() - 1);
        // Editing reads the stored seconds back and shows them as year, month and day with
        // zero-padded month and day.
        assertEquals("2024年03月05日", text(edit, R.id.user_birthday_tv));
        type(edit, R.id.user_name_et, "豆豆哥");
        choose(edit, R.id.user_sex_layout, 1);
        save(edit);
        waitFor(() -> "豆豆哥".equals(lastBaby().get("name").getAsString()));
        baby = lastBaby();
        assertEquals("女", baby.get("sex").getAsString());
        assertEquals(birthday, baby.get("birthday").getAsLong());
        // One child existed before this test; the count of 2 shows the edit updated the new child
        // instead of adding another.
        assertEquals(2, babies().size());
    }

    @Test
    public void addWithoutFlagCreatesTheChild() {
        // Launched with no flag extra at all, the activity still saves a new child.
        AddChildActivity add = launch(AddChildActivity.class);
        choose(add, R.id.user_sex_layout, 1);
        long birthday = pickBirthday(add, 2023, 6, 1);
        save(add);
        assertEquals("添加成功.", toast());
        assertEquals(birthday, lastBaby().get("birthday").getAsLong());
    }

    @Test
    public void statesHideRowsAndSendCodes() {
        AddChildActivity add = open(-1);
        save(add);
        // Sex is checked before birthday, so each save with one field missing shows that field's
        // message in turn.
        assertEquals("请选择宝宝性别。", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.user_sex_layout, 1);
        save(add);
        assertEquals("请选择宝宝生日。", ShadowToast.getTextOfLatestToast());
        // State item 1 hides the sex row and relabels the date as the due date; the child is then
        // saved with status "1" and an empty sex.
        choose(add, R.id.user_state_layout, 1);
        assertEquals(View.GONE, shown(add, R.id.user_sex_layout));
        assertEquals("预产期", text(add, R.id.birthday_title));
        long due = pickBirthday(add, 2026, 1, 10);
        save(add);
        assertEquals("添加成功.", toast());
        JsonObject baby = lastBaby();
        assertEquals("1", baby.get("status").getAsString());
        assertEquals("", baby.get("sex").getAsString());
        assertEquals(due, baby.get("birthday").getAsLong());

        AddChildActivity edit = open(babies().size() - 1);
        assertEquals(View.GONE, shown(edit, R.id.user_sex_layout));
        assertEquals(View.VISIBLE, shown(edit, R.id.user_birthday_layout));
        // State item 2 hides the name and date rows; saving then sends status "0" and a birthday
        // of 0.
        choose(edit, R.id.user_state_layout, 2);
        assertEquals(View.GONE, shown(edit, R.id.baby_name_layout));
        assertEquals(View.GONE, shown(edit, R.id.user_birthday_layout));
        save(edit);
        waitFor(() -> "0".equals(lastBaby().get("status").getAsString()));
        assertEquals(0, lastBaby().get("birthday").getAsLong());
    }
}
