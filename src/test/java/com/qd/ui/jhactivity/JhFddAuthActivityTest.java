/*
 * Robolectric tests of the e-sign screen opened from the driver home. Each test logs in against
 * the test backend, steers the screen's WebView to chosen addresses, and checks what the server
 * recorded, which toast showed, or what the page's file chooser callbacks received. Screens are
 * opened through openSigning, which calls the home's auth() and starts the activity it asked for.
 */
package com.qd.ui.jhactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qd.jhtmsdriver.R;
import com.qd.server.BackendServer;
import com.qd.test.AppTestSupport;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JhFddAuthActivityTest extends AppTestSupport {
    /**
     * Used in every test; logInToHome adds the account only when the server lacks it, so the first
     * test's account with an empty name is kept.
     */
    private static final String PHONE = "13400000001";

    /** Opens the e-sign screen as the driver home's auth() does. */
    private JhFddAuthActivity openSigning(JhDriverHomeActivity home) {
        // The intent auth() issued is awaited and started as a real activity, so the screen's
        // lifecycle runs.
        home.auth();
        return start(nextStarted(home));
    }

    private static void reach(JhFddAuthActivity screen, String url) {
        ((WebView) screen.findViewById(R.id.webview)).loadUrl(url);
        // Advancing the main looper by a second lets the screen's handling of the loaded page run
        // before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void signingLoadsTheContractAndTheReturnPageAppliesForTheCertificate() throws Exception {
        // The empty name is what the test expects to end the first load in the error state.
        server.addAccount(PHONE, "secret1", "");
        JhDriverHomeActivity home = logInToHome(PHONE);
        JhFddAuthActivity screen = openSigning(home);
        MultipleStatusView frame = screen.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_ERROR);

        server.account(PHONE).name = "王五";
        // With a name now on record, the test clicks the frame's last child to load again, and
        // this time the contract page shows.
        frame.getChildAt(frame.getChildCount() - 1).performClick();
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        String contract = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(contract.contains("/api/contract?id="));

        // A page on the way that carries the return address in its query is not the return page.
        reach(screen, "https://sign.example/next?returnUrl=" + URLEncoder.encode(BackendServer.AUTH_RETURN + "?status=2", "UTF-8"));
        // Reaching the return page itself with status 2 makes the screen apply for the
        // certificate, which the server counts.
        reach(screen, BackendServer.AUTH_RETURN + "?status=2");
        waitFor(() -> server.account(PHONE).certificates == 1);

        // Each further status is tried on a fresh screen, and 0 and 4 each show their own toast.
        reach(openSigning(home), BackendServer.AUTH_RETURN + "?status=0");
        assertEquals("未激活", ShadowToast.getTextOfLatestToast());
        reach(openSigning(home), BackendServer.AUTH_RETURN + "?status=4");
        assertEquals("审核不通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagesFileChooserGetsThePickedFileOrNothing() {
        JhFddAuthActivity screen = openSigning(logInToHome(PHONE));
        WebView web = screen.findViewById(R.id.webview);
        // One-element arrays let the lambda record its answer; the separate flag tells a null
        // answer apart from no answer at all.
        Uri[][] answer = new Uri[1][];
        boolean[] answered = new boolean[1];
        ValueCallback<Uri[]> callback = value -> {
            answer[0] = value;
            answered[0] = true;
        };
        // The chrome client is called as the page would call it, with a request for one image.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet offers photo and video capture besides picking a file.
        assertTrue(sheet.findViewById(R.id.tv_take_photo) != null && sheet.findViewById(R.id.tv_take_video) != null);
        sheet.findViewById(R.id.tv_select_pic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Picking starts an intent that carries the content request in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);

        answered[0] = false;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Posted work runs first, so the answer given on cancel has arrived before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
        assertNull(answer[0]);

        // A video that comes back without a Uri gives the page nothing.
        answered[0] = false;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_video).performClick();
        Intent video = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // A result intent with no data is a capture that returned no Uri.
        shadowOf(screen).receiveResult(video, Activity.RESULT_OK, new Intent());
        assertTrue(answered[0]);
        assertNull(answer[0]);

        // The older chooser is answered once, with the picked file.
        Uri[] older = new Uri[1];
        boolean[] olderAnswered = new boolean[1];
        shadowOf(web).getWebChromeClient().openFileChooser(value -> {
            older[0] = value;
            olderAnswered[0] = true;
        }, "image/*", "");
        // Opening the older chooser answers nothing until a file is chosen.
        assertFalse(olderAnswered[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_pic).performClick();
        Intent again = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(again, Activity.RESULT_OK, new Intent().setData(picked));
        // The older callback gets a single Uri, not an array.
        assertEquals(picked, older[0]);
    }

    @Test
    public void backAppliesForTheCertificateAndCloses() {
        JhFddAuthActivity screen = openSigning(logInToHome(PHONE));
        // Going back both applies for the certificate and finishes the screen; the wait covers the
        // part that happens later.
        screen.onBackPressed();
        waitFor(screen::isFinishing);
        assertEquals(1, server.account(PHONE).certificates);
    }

    /** The page's chooser request for one image. */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }
}
