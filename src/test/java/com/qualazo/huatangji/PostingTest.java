/*
 * Robolectric tests for posting a picture and for drafts, driven only through the screens and
 * checked against the notes the server holds afterwards. A generated PNG is filtered and labelled
 * in PhotoPicActivity, then sent from PicSubmitActivity. That screen's text and tag checks are
 * exercised on the way. Drafts are saved on back or after a failed send, listed in DraftActivity,
 * reopened and deleted. The shared helpers build a filled PicSubmitActivity so that each test
 * starts from the same note. The database helper singleton is cleared after every test so that
 * drafts never carry over.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualazo.huatangji.activity.PhotoPicActivity;
import com.qualazo.huatangji.activity.PicSubmitActivity;
import com.qualazo.huatangji.activity.draft.DraftActivity;
import com.qualazo.huatangji.activity.draft.ORMDataBaseHelper;
import com.qualazo.huatangji.activity.ui.tag.AddLableActivity;
import com.qualazo.huatangji.activity.ui.tag.FindAndEditTagActivity;
import com.qualazo.huatangji.common.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: posting a picture through a filter and a label, the text and tag checks; drafts. */
public class PostingTest extends AppTest {

    /**
     * Runs after each test so that the next test's draft database starts empty.
     */
    @After
    public void freshDatabase() throws Exception {
        // The static field "instance" is set back to null by reflection. Without this, the next
        // test would get the helper left by this one, and drafts saved here would show up in its
        // grid.
        Field f = ORMDataBaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Every call writes to the same file name, so a second call overwrites the first picture.
     */
    private static String picture() throws Exception {
        return picture("p.png");
    }

    /**
     * Writes a 40x30 bitmap in one opaque colour as a PNG at quality 100 into the app's files
     * directory and returns its path. Because the colour is uniform, any single pixel can be
     * compared after a filter.
     */
    private static String picture(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Fails with a ClassCastException if the view is not showing a BitmapDrawable.
     */
    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Queries the server for user 1's notes with their images expanded. The tests compare its size
     * before and after a send.
     */
    private JsonArray notes() {
        return held("notes?user_id=1&expand=images");
    }

    /**
     * The reset comes first so that toast() returns what this click produced, not a toast from an
     * earlier step.
     */
    private static String sendToast(PicSubmitActivity a) {
        ShadowToast.reset();
        click(a, R.id.btn_right_btn);
        return toast();
    }

    /**
     * Expects the back button to open a confirmation dialog, and answers yes to the most recent
     * alert dialog.
     */
    private static void backAndYes(PicSubmitActivity a) {
        ShadowToast.reset();
        click(a, R.id.btn_left);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pictureThroughFilterAndLabelIntoAPostedNote() throws Exception {
        loginAs(DEMO_MOBILE);
        // The count is taken first so that the test checks for exactly one more note, whatever
        // notes the server already holds.
        int before = notes().size();
        PhotoPicActivity photo = launch(PhotoPicActivity.class, "path", picture(), "from", "main");
        ImageView img = photo.findViewById(R.id.photo_pic_img);
        Bitmap original = shown(img);
        ((ViewGroup) photo.findViewById(R.id.photo_filter_layout)).getChildAt(1).performClick();
        // This compares references: it waits until the image view shows a different Bitmap object,
        // meaning the filter result has arrived.
        waitFor(() -> shown(img) != original);
        // Since the source is one colour, a changed pixel at (5, 5) shows that the filter really
        // altered the colours.
        assertTrue(shown(img).getPixel(5, 5) != original.getPixel(5, 5));
        View pic = photo.findViewById(R.id.photo_pic_layout);
        float w = photo.getResources().getDisplayMetrics().widthPixels;
        // A down and an up 10 ms apart at the same point form a tap, which asks for a new label.
        // The point is x = 3/4 and y = 1/4 of the screen width, so on a 320 px screen it is (240,
        // 80). The test later expects the label stored at 0.750000 and 0.250000.
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 3 / 4, w / 4, 0));
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, w * 3 / 4, w / 4, 0));
        // Robolectric does not pass results between activities by itself. So the label screen is
        // launched from the captured intent, and its result code and intent are handed back to the
        // photo screen on the next lines.
        Intent ask = nextStarted(photo);
        AddLableActivity lable = launch(AddLableActivity.class, ask);
        EditText name = lable.findViewById(R.id.lable_edit);
        name.setText("小熊");
        // The done action on the keyboard submits the typed label name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(photo).receiveResult(ask, shadowOf(lable).getResultCode(), shadowOf(lable).getResultIntent());
        assertTrue(texts(pic).contains("小熊|"));
        click(photo, R.id.photo_next_btn);

        // The controller is kept so that the tag screen's answer can be delivered later with
        // newIntent. That answer comes back through onNewIntent, not as an activity result.
        ActivityController<PicSubmitActivity> c = Robolectric.buildActivity(PicSubmitActivity.class, nextStarted(photo)).setup();
        PicSubmitActivity a = c.get();
        EditText content = a.findViewById(R.id.content_et);
        // After trimming, this leaves four characters. The test expects it refused with
        // content_alert, while the six-character text below is accepted.
        content.setText("  去公园玩 ");
        assertEquals(a.getString(R.string.content_alert), sendToast(a));
        content.setText("今天去公园玩");
        assertEquals("请添加标签.", sendToast(a));
        click(a, R.id.tag_layout_btn);
        FindAndEditTagActivity tags = launch(FindAndEditTagActivity.class, nextStarted(a));
        ListView hot = tags.findViewById(R.id.listView);
        // The hot tag list fills asynchronously, so the test waits for at least one row before
        // reading item 0.
        waitFor(() -> hot.getAdapter().getCount() > 0);
        String tag = (String) hot.getAdapter().getItem(0);
        hot.performItemClick(null, 0, 0);
        click(tags, R.id.done_btn);
        c.newIntent(nextStarted(tags));
        assertEquals(tag + "|", texts(a.findViewById(R.id.tag_layout)));
        click(a, R.id.btn_right_btn);
        started(a, MainActivity.class);

        JsonArray held = notes();
        assertEquals(before + 1, held.size());
        // Element 0 is taken as the note just sent, so the server is expected to list notes newest
        // first.
        JsonObject note = held.get(0).getAsJsonObject();
        assertEquals("今天去公园玩", note.get("content").getAsString());
        assertEquals(tag, note.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject image = note.getAsJsonArray("images").get(0).getAsJsonObject();
        // The stored picture URL is expected to end in .jpg even though the picked file was a PNG.
        assertTrue(image.getAsJsonObject("picture").get("pic_url_real").getAsString().endsWith(".jpg"));
        JsonObject label = image.getAsJsonArray("labels").get(0).getAsJsonObject();
        assertEquals("小熊", label.get("text").getAsString());
        assertEquals("0.750000", label.get("left").getAsString());
        assertEquals("0.250000", label.get("top").getAsString());
    }

    /**
     * Builds a PicSubmitActivity with one picture, one label "小熊" at the centre (0.5, 0.5) and the
     * given event id, which may be null. It then types the content and delivers a tag list as a
     * newIntent with type "tag", the same route the tag screen uses.
     */
    private ActivityController<PicSubmitActivity> filled(String event) throws Exception {
        Intent i = intent(PicSubmitActivity.class, "path", picture(),
                "tabInfoArray", "[{\"bname\":\"小熊\",\"pic_x\":0.5,\"pic_y\":0.5}]", "event_id", event);
        ActivityController<PicSubmitActivity> c = Robolectric.buildActivity(PicSubmitActivity.class, i).setup();
        type(c.get(), R.id.content_et, "草稿里的一条");
        c.newIntent(new Intent().putExtra("type", "tag").putStringArrayListExtra("tags", new ArrayList<>(Arrays.asList("亲子游"))));
        return c;
    }

    @Test
    public void draftSavedOnBackListedReopenedAndDeleted() throws Exception {
        loginAs(DEMO_MOBILE);
        PicSubmitActivity a = filled(null).get();
        EditText content = a.findViewById(R.id.content_et);
        // After trimming this is four characters. The back-and-save path below applies the same
        // length rule as sending.
        content.setText(" 四个字了 ");
        backAndYes(a);
        // The refused draft shows content_alert and the screen stays open. Only the second attempt
        // reaches MainActivity.
        assertEquals(a.getString(R.string.content_alert), toast());
        content.setText("草稿里的一条");
        backAndYes(a);
        started(a, MainActivity.class);

        DraftActivity drafts = launch(DraftActivity.class);
        GridView grid = drafts.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        // A draft row shows the picture count, then the content.
        assertEquals("1张|草稿里的一条|", row(grid, 0));
        grid.performItemClick(null, 0, 0);
        // In the dialog opened by tapping a draft, item 0 reopens it and item 1 (below) deletes
        // it. After the delete, the grid empties at once without relaunching.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PicSubmitActivity reopened = launch(PicSubmitActivity.class, nextStarted(drafts));
        assertEquals("草稿里的一条", text(reopened, R.id.content_et));
        assertEquals("亲子游|", texts(reopened.findViewById(R.id.tag_layout)));
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void failedPostIsKeptAsDraft() throws Exception {
        loginAs(DEMO_MOBILE);
        int before = notes().size();
        // Event id "999" is one this test expects the send to fail with. The note count must stay
        // the same and the note must appear as a draft.
        PicSubmitActivity a = filled("999").get();
        click(a, R.id.btn_right_btn);
        started(a, MainActivity.class);
        assertEquals(before, notes().size());
        GridView grid = launch(DraftActivity.class).findViewById(R.id.gridView);
        assertEquals("1张|草稿里的一条|", row(grid, 0));
    }

    /**
     * A second newIntent with another path and an empty label array adds that picture to the grid
     * beside the first one.
     */
    private ActivityController<PicSubmitActivity> filledWithGridPicture() throws Exception {
        ActivityController<PicSubmitActivity> c = filled(null);
        c.newIntent(intent(PicSubmitActivity.class, "path", picture("q.png"), "tabInfoArray", "[]"));
        return c;
    }

    private static void deleteGridPictureAndSend(PicSubmitActivity a) {
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The image viewer's result carries an empty picList, which the screen takes as the grid
        // picture having been deleted.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().putExtra("picList", new ArrayList<String>()));
        click(a, R.id.btn_right_btn);
        started(a, MainActivity.class);
    }

    @Test
    public void pictureDeletedInTheViewerLeavesTheNoteNewOrDraft() throws Exception {
        loginAs(DEMO_MOBILE);
        int before = notes().size();
        // First case: a fresh note sent after the deletion becomes one new note.
        deleteGridPictureAndSend(filledWithGridPicture().get());
        assertEquals(before + 1, notes().size());

        // Second case: the same note saved as a draft, reopened and sent. It must also post, and
        // with only the one picture left (checked below).
        PicSubmitActivity draft = filledWithGridPicture().get();
        backAndYes(draft);
        started(draft, MainActivity.class);
        DraftActivity drafts = launch(DraftActivity.class);
        ((GridView) drafts.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        deleteGridPictureAndSend(launch(PicSubmitActivity.class, nextStarted(drafts)));
        assertEquals(before + 2, notes().size());
        assertEquals(1, notes().get(0).getAsJsonObject().getAsJsonArray("images").size());
    }

    @Test
    public void uploadReplyThatIsNoJsonObjectShowsAFailure() throws Exception {
        loginAs(DEMO_MOBILE);
        PicSubmitActivity a = filled(null).get();
        // Port 0 lets the system pick a free port. Every path answers 200 with an HTML body, so
        // the upload's reply is not a JSON object. The failure toast must appear and the latest
        // dialog must be closed.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", x -> {
            byte[] b = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        page.start();
        Constants.API_URL = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        try {
            assertEquals("上传图片失败,请检查网络.", sendToast(a));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            page.stop(0);
        }
    }
}
