/*
 * Tests the screen where a user rates the counterparty of a shipment. Each test adds an account of
 * a given user type, logs in to the home screen and starts JhCommentActivity with a shipment id
 * and number. The screen loads the counterparty from the server into a MultipleStatusView. The
 * tests check labels and rows per user type and the retry after a load error. They also check tag
 * picking, star and photo validation, photo adding and removal, and the rating JSON the server
 * stores, including a refusal.
 */
package com.qd.ui.jhconsignoractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.previewlibrary.GPreviewActivity;
import com.qd.jhtmsdriver.R;
import com.qd.server.BackendServer;
import com.qd.test.AppTestSupport;
import com.qd.ui.Ratingbar.BaseRatingBar;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JhCommentActivityTest extends AppTestSupport {
    private static final String PHONE = "13100000001";

    /**
     * Builds a waybill with status "70" and a counterparty; its scustomerID 88 later appears as
     * evaluatedPersonID in the sent rating, and assess "4.56" is shown as "4.6".
     */
    private JSONObject waybill(int id) {
        JSONObject counterparty = new JSONObject();
        counterparty.put("customerName", "天津货主");
        counterparty.put("status", "金牌货主");
        counterparty.put("assess", "4.56");
        counterparty.put("photo", "http://127.0.0.1/api/file?path=owner.jpg");
        counterparty.put("scustomerID", 88);
        JSONObject waybill = new JSONObject();
        waybill.put("shipmentID", id);
        waybill.put("shipmentNo", "YD" + id);
        waybill.put("shipmentStatus", "70");
        waybill.put("counterparty", counterparty);
        return waybill;
    }

    /** Logs in as a user of the type and opens the rating screen for the shipment. */
    private JhCommentActivity open(String type, int shipmentID) {
        // The account type decides the rating labels and rows: in these tests type "4" gets four
        // bars and the tag row, type "3" three bars and no tags.
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.type = type;
        logInToHome(PHONE);
        // The shipment number is built as "YD" plus the id, matching what waybill puts on the
        // server.
        JhCommentActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), JhCommentActivity.class)
                .putExtra("shipmentID", shipmentID).putExtra("shipmentNo", "YD" + shipmentID));
        return screen;
    }

    private static String text(JhCommentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theCounterpartyLoadsForEachUserTypeAndRetriesAfterAFailure() {
        JhCommentActivity carrier = open("4", 501);
        MultipleStatusView frame = carrier.findViewById(R.id.frame_root);
        // Waybill 501 does not exist yet, so the load ends in the error state with the server's
        // message.
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        assertEquals("运单不存在", ShadowToast.getTextOfLatestToast());
        server.addWaybill(PHONE, waybill(501));
        // The last child of the status view is taken as the error layout whose click reloads; the
        // waybill is added first so the retry reaches the content state.
        frame.getChildAt(frame.getChildCount() - 1).performClick();
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals("天津货主", text(carrier, R.id.driver_name_view));
        assertEquals("金牌货主", text(carrier, R.id.rz_tv));
        // 4.56 is shown with one decimal, which rounds to 4.6.
        assertEquals("4.6", text(carrier, R.id.tv_rating_my));
        assertEquals("运输效率", text(carrier, R.id.rating_bar_a_tv));
        assertEquals(View.VISIBLE, carrier.findViewById(R.id.rating_bar_d_layout).getVisibility());
        assertEquals(View.VISIBLE, carrier.findViewById(R.id.personality_ll).getVisibility());
        // The avatar is checked through the URL stored in the glide_url view tag, not through a
        // loaded image.
        assertTrue(((String) carrier.findViewById(R.id.tv_user_icon).getTag(R.id.glide_url)).endsWith("path=owner.jpg"));
    }

    @Test
    public void aLoaderSeesThreeBarsAndNoTags() {
        server.addWaybill(PHONE, waybill(502));
        // The labels and row visibility are read straight after opening, without waiting for the
        // content state.
        JhCommentActivity loader = open("3", 502);
        assertEquals("装卸效率", text(loader, R.id.rating_bar_a_tv));
        assertEquals("诚信度", text(loader, R.id.rating_bar_b_tv));
        assertEquals(View.GONE, loader.findViewById(R.id.rating_bar_d_layout).getVisibility());
        assertEquals(View.GONE, loader.findViewById(R.id.personality_ll).getVisibility());
    }

    /**
     * A value of 0 leaves that bar unrated, which is how validation failures are provoked.
     */
    private static void rate(JhCommentActivity screen, float a, float b, float c, float d) {
        ((BaseRatingBar) screen.findViewById(R.id.evaluate_rating_a_bar)).setRating(a);
        ((BaseRatingBar) screen.findViewById(R.id.evaluate_rating_b_bar)).setRating(b);
        ((BaseRatingBar) screen.findViewById(R.id.evaluate_rating_c_bar)).setRating(c);
        ((BaseRatingBar) screen.findViewById(R.id.evaluate_rating_d_bar)).setRating(d);
    }

    private static void submit(JhCommentActivity screen) {
        // Waiting 900 ms, 100 ms past that window, lets two submits in one test both be taken.
        settle(900); // the submit button takes one tap in 800 ms
        screen.findViewById(R.id.submit_ll).performClick();
    }

    @Test
    public void aRatingWithPhotosIsCheckedUploadedAndSent() {
        server.addWaybill(PHONE, waybill(503));
        JhCommentActivity screen = open("4", 503);
        MultipleStatusView frame = screen.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        // Each tag tap appends a space and the tag text, giving " 准时 守信用", whose 7 characters (two
        // spaces, five characters) the counter shows.
        screen.findViewById(R.id.punctuality_view).performClick();
        screen.findViewById(R.id.trustworthy_view).performClick();
        assertEquals(" 准时 守信用", text(screen, R.id.et_evaluate));
        assertEquals("7", text(screen, R.id.account_words_view));

        // Bar b at 0 triggers the unrated-bar toast; with every bar set, the next refusal is for
        // missing photos.
        rate(screen, 5, 0, 4, 3);
        submit(screen);
        waitFor(() -> "运输安全未评分无法提交".equals(ShadowToast.getTextOfLatestToast()));
        rate(screen, 5, 4, 4, 3);
        submit(screen);
        waitFor(() -> "请上传评价图片".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView photos = screen.findViewById(R.id.load_bill_recycler);
        File one = cardPhoto("one.jpg", "{}");
        File two = cardPhoto("two.jpg", "{}");
        addPhoto(screen, photos, one);
        settle(1100);
        // The album returns the whole selection, the earlier photo included.
        addPhoto(screen, photos, one, two);
        // Picking one photo and then one plus two leaves two photos, not three, so each album
        // result replaces the earlier selection.
        assertEquals(2, photoCount(photos));
        // Tapping a photo cell opens the image preview activity.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(GPreviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ((android.view.ViewGroup) photos.findViewHolderForAdapterPosition(1).itemView).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, photoCount(photos));

        ((Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        // With switch1 on and switch2 left off, the sent rating carries signerPresent "1" and
        // pavementGood "2".
        submit(screen);
        waitFor(() -> server.waybill(503).containsKey("rating"));
        JSONObject rating = server.waybill(503).getJSONObject("rating");
        assertEquals("appraise", rating.getString("type"));
        assertEquals("1", rating.getString("signerPresent"));
        assertEquals("2", rating.getString("pavementGood"));
        assertEquals(88, rating.getIntValue("evaluatedPersonID"));
        assertEquals(" 准时 守信用", rating.getString("rateReason"));
        // Only the one remaining photo is sent, so oncePic splits on commas into a single entry.
        assertEquals(1, rating.getString("oncePic").split(",").length);
        // After the server accepts, the screen closes and the last toast is the success message.
        waitFor(screen::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRatingShowsTheServersMessage() {
        JSONObject rated = waybill(504);
        // A waybill that already has a rating makes the server refuse, and its message must show
        // while the screen stays open.
        rated.put("rating", new JSONObject());
        server.addWaybill(PHONE, rated);
        JhCommentActivity screen = open("4", 504);
        MultipleStatusView frame = screen.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        rate(screen, 5, 5, 5, 5);
        ((Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        ((Switch) screen.findViewById(R.id.switch2)).setChecked(true);
        submit(screen);
        waitFor(() -> "该运单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    /**
     * Runs pending main-looper work and lays the list out at 1080 by 2000 so its view holders
     * exist. It then counts items, leaving out a trailing item of view type 2, which is the add
     * cell: with two photos, getItemCount is 3 and the last type is 2, giving 2.
     */
    private static int photoCount(RecyclerView photos) {
        shadowOf(Looper.getMainLooper()).idle();
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 2000);
        int count = photos.getAdapter().getItemCount();
        return photos.getAdapter().getItemViewType(count - 1) == 2 ? count - 1 : count;
    }

    /** Taps the add cell and picks the photo from the album. */
    private static void addPhoto(JhCommentActivity screen, RecyclerView photos, File... photo) {
        // Laying out first gives the last position, the add cell, a view holder that can be
        // clicked.
        photoCount(photos);
        int add = photos.getAdapter().getItemCount() - 1;
        photos.findViewHolderForAdapterPosition(add).itemView.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        // All given files are passed together as one album result.
        pickPicture(screen, photo);
    }
}
