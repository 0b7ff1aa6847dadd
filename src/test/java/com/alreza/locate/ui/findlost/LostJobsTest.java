/*
 * Exercises lost-person notices end to end against the local server. It opens the list from the
 * find tab, publishes a notice with a gallery picture that is cropped and uploaded, approves it,
 * refreshes and pages the list, then opens the detail and its share intent. Other tests cover a
 * list whose first load fails until the server restarts, and a picked URI without a file path
 * combined with leaving during upload. The helpers act as the outside world: commit publishes
 * through the controller, reply answers the screen's activity requests, png writes picture files,
 * and click, type and pick work the form's dialogs after draining the main looper.
 */
package com.alreza.locate.ui.findlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.lost.LostController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.main.FindJobsTest;
import com.alreza.locate.utils.StorageUtils;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.LostModule;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LostJobsTest extends ServerTestBase {

    /** Publish a post with a picture, refusals with their tips, paging the list, the post and its share. */
    @Test
    public void publishListAndSharePost() throws Exception {
        guideSeen();
        login("10001", "123456");
        // Ten approved notices make the first load show exactly ten rows. After one more is
        // published, paging moves the oldest of these to position 10.
        for (int i = 0; i < 10; i++) {
            LostModule.approve(server.state(), commit("Earlier " + i));
        }
        // the find tab's lost-and-found entry: wired, though this build's flavour keeps it hidden
        FindJobsTest.showFind(app, null).getView().findViewById(R.id.tv_find_p).performClick();
        FindLostListActivity listScreen = Robolectric.buildActivity(FindLostListActivity.class,
                FindJobsTest.started(app, FindLostListActivity.class)).setup().get();
        final PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) listScreen.findViewById(R.id.pull_refresh_listview);
        final RecyclerView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getItemCount() == 10);

        click(listScreen.findViewById(R.id.tv_function));
        final PublishLostActivity publish = Robolectric.buildActivity(PublishLostActivity.class,
                FindJobsTest.started(app, PublishLostActivity.class)).setup().get();
        click(publish.findViewById(R.id.rl_publish));
        // With no picture added yet, publishing is refused with this tip, before any field is
        // checked.
        assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());

        // a picture from the gallery, then cropped
        click(publish.findViewById(R.id.iv_pic_add));
        // Request 102 is answered with a picked file. The screen then asks for a crop under
        // request 103, and the test writes its output to tempCrop.jpg before answering.
        File picked = png(StorageUtils.getInstance().getFile("/cache/picked.png"));
        reply(publish, 102, new Intent().setData(Uri.fromFile(picked)));
        png(StorageUtils.getInstance().getFile("/cache/tempCrop.jpg"));
        reply(publish, 103, null);
        final LinearLayout pics = (LinearLayout) publish.findViewById(R.id.ll_pic);
        await(() -> pics.getChildCount() == 2);
        save(publish, "publish-lost.png");
        // The first child's tag holds the id the server gave the upload, which the next line
        // checks against the server's image store.
        String imgId = (String) pics.getChildAt(0).getTag();
        assertNotNull(server.state().image(imgId));

        // Each missing field is refused with its own tip. The form is filled through the rows'
        // dialogs until only the detail text is missing.
        click(publish.findViewById(R.id.rl_publish));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.rl_name, "Tom");
        pick(publish, R.id.rl_bir);
        click(publish.findViewById(R.id.rl_sex));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb_sex_male));
        type(publish, R.id.rl_address, "Central Park");
        pick(publish, R.id.rl_time);
        type(publish, R.id.rl_persion, "Ann");
        type(publish, R.id.rl_phone, "13800000009");
        click(publish.findViewById(R.id.rl_publish));
        assertEquals("请输入详情", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.rl_detial, "Blue coat");
        click(publish.findViewById(R.id.rl_publish));
        // The screen finishes only after publishing succeeds. The newest post is last in the
        // module's list, and it carries the uploaded image id and 1 for the male choice.
        await(() -> publish.isFinishing());
        List<Map<String, Object>> posts = posts();
        Map<String, Object> post = posts.get(posts.size() - 1);
        assertEquals(imgId, post.get("Img"));
        assertEquals(1, post.get("Sex"));

        // unpublished until staff approve it; then it heads the list and pages push one older post down
        LostModule.approve(server.state(), (String) post.get("ID"));
        // The pull with false brings the newly approved Tom to the top. The pull with true loads
        // further rows, growing the list to eleven with "Earlier 0" last.
        FindJobsTest.pull(pull, false);
        await(() -> "Tom".equals(name(list, 0)));
        FindJobsTest.pull(pull, true);
        await(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Earlier 0", name(list, 10));

        // Scrolls back and lays out so a holder exists for position 0 before it is clicked.
        list.scrollToPosition(0);
        FindJobsTest.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        FindLostDetialActivity detail = Robolectric.buildActivity(FindLostDetialActivity.class,
                FindJobsTest.started(app, FindLostDetialActivity.class)).setup().get();
        assertEquals("13800000009", ((TextView) detail.findViewById(R.id.tv_phone)).getText().toString());
        // Exactly one picture was published, so the detail shows exactly one.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_pic)).getChildCount());
        click(detail.findViewById(R.id.tv_function));
        // The more entry of the title bar's popup starts a send intent whose text ends with the
        // page link for this post's ID.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more));
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("lost/page?ID=" + post.get("ID")));
    }

    /** A list that found no server at first is pulled again once the server is back. */
    @Test
    public void failedFirstLoadIsPulledAgain() throws Exception {
        guideSeen();
        login("10001", "123456");
        LostModule.approve(server.state(), commit("Earlier"));
        FindJobsTest.showFind(app, null).getView().findViewById(R.id.tv_find_p).performClick();
        // The server stops before the list screen is built, so its first load fails and shows the
        // network error toast.
        server.stop();
        FindLostListActivity listScreen = Robolectric.buildActivity(FindLostListActivity.class,
                FindJobsTest.started(app, FindLostListActivity.class)).setup().get();
        await(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // A new server takes over the same state. Its base URL may differ, so AppRecord.apiBaseUrl
        // is updated before pulling again.
        server = LocalServer.start(0, server.state());
        AppRecord.apiBaseUrl = server.baseUrl();
        PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) listScreen.findViewById(R.id.pull_refresh_listview);
        FindJobsTest.pull(pull, false);
        await(() -> "Earlier".equals(name(pull.getRefreshableView(), 0)));
    }

    /** A picture whose URI has no file path is cropped as it is; leaving while it uploads is safe. */
    @Test
    public void pictureWithoutPathAndLeavingDuringUpload() throws Exception {
        guideSeen();
        login("10001", "123456");
        FindJobsTest.showFind(app, null).getView().findViewById(R.id.tv_find_p).performClick();
        FindLostListActivity listScreen = Robolectric.buildActivity(FindLostListActivity.class,
                FindJobsTest.started(app, FindLostListActivity.class)).setup().get();
        click(listScreen.findViewById(R.id.tv_function));
        ActivityController<PublishLostActivity> publish = Robolectric.buildActivity(PublishLostActivity.class,
                FindJobsTest.started(app, PublishLostActivity.class)).setup();
        click(publish.get().findViewById(R.id.iv_pic_add));
        // A content URI has no file path. The assertion below checks that the crop request carries
        // this same URI unchanged.
        Uri picked = Uri.parse("content://com.example.photos/picture/1");
        reply(publish.get(), 102, new Intent().setData(picked));
        assertEquals(picked, shadowOf(publish.get()).peekNextStartedActivityForResult().intent.getData());

        png(StorageUtils.getInstance().getFile("/cache/tempCrop.jpg"));
        // The image count is taken before the crop is answered, so the await below detects the
        // upload reaching the server.
        int stored = server.state().images.size();
        reply(publish.get(), 103, null);
        // the screen is left while the upload's answer waits on the main looper
        awaitPosted(() -> server.state().images.size() != stored);
        // The screen is destroyed before the looper delivers the upload's answer. Idling then runs
        // that answer against the destroyed screen, and the server has still stored the image.
        publish.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state().images.size() > stored);
    }

    /**
     * Publishes a notice through LostController and waits for its callback. Returns the new ID, or
     * an empty string on failure. The slot starts at null so the await can tell "no answer yet"
     * apart from a failure, and the array lets the anonymous callback write the result.
     */
    private String commit(String name) throws Exception {
        final String[] id = {null};
        LostController.getInstance(app).publishLost("Seen near the station", "", name, 2, "2010-01-01", "Station",
                "2024-01-01 10:00", "Ann", "13800000008", new LoopRequestCallbackBridge<JSONObject>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                        id[0] = result.optString("ID");
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String err, String ctrl, String act) {
                        id[0] = "";
                    }
                });
        await(() -> id[0] != null);
        return id[0];
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> posts() {
        // Reads the lost module's posts directly from the server state; the test takes the last
        // entry as the newest.
        return (List<Map<String, Object>>) server.state().moduleData("lost").get("posts");
    }

    /**
     * Scrolls to the row and lays out so its holder exists. Gives null if there is still no holder
     * at that position.
     */
    private static String name(RecyclerView list, int position) {
        list.scrollToPosition(position);
        FindJobsTest.layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Answers the screen's request with this code with RESULT_OK. */
    private static void reply(Activity activity, int requestCode, Intent data) {
        // Discards recorded requests with other codes until one matches. If no request with that
        // code was made, getNextStartedActivityForResult eventually gives null and reading
        // requestCode throws.
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request.requestCode != requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Idling runs whatever handling the screen posted to the main looper after receiving the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 30 by 40 blue PNG to the given path and returns the same file. This is also how the
     * crop output is written before request 103 is answered.
     */
    private static File png(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Clicks once the main looper has run, so the screens' click debouncing lets it through. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /**
     * Opens the row's input dialog, enters the text into its et_phone field and confirms with
     * tv_ok. Every typed row here uses that same field id.
     */
    private static void type(Activity activity, int row, String text) {
        click(activity.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(text);
        click(dialog.findViewById(R.id.tv_ok));
    }

    /**
     * Opens the row's date or time dialog and accepts its preset value with the positive button.
     */
    private static void pick(Activity activity, int row) {
        click(activity.findViewById(row));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
