/*
 * Checks the user-facing work of the driver home screen after login. This covers the update prompt
 * with its download and the ignore choice, the real-name reminder and avatar upload from the
 * my-information tab. It also covers push registration with message delivery and the preloading of
 * origin provinces. Each test prepares the server, logs in through AppTestSupport and then waits
 * on dialogs, the server's account record or static lists.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.qd.jhtmsdriver.R;
import com.qd.jhtmsdriver.SpUtil;
import com.qd.test.AppTestSupport;
import com.qd.ui.data.ConfigList;
import com.qd.ui.jhactivity.JhFddAuthActivity;
import com.qd.ui.jhdriverfragment.JhDriverMyInformationFragment;
import com.qd.viewlibrary.DriverTabBar;
import com.qd.viewlibrary.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;


@RunWith(RobolectricTestRunner.class)
public class HomeUserWorkTest extends AppTestSupport {
    private static final String PHONE = "13500000001";

    /** The latest update prompt shown. */
    private static SweetAlertDialog updateDialog() {
        // Walks every shown dialog and keeps the last SweetAlertDialog, so a later prompt wins;
        // returns null when none was shown.
        SweetAlertDialog latest = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog) {
                latest = (SweetAlertDialog) dialog;
            }
        }
        return latest;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedOrIgnored() throws Exception {
        // A seeded Random fills the 200,000 bytes the same way each run, and the downloaded file
        // must match them byte for byte.
        byte[] apk = new byte[200_000];
        new Random(1).nextBytes(apk);
        server.publishRelease("1.2.0", "修复定位问题", apk);
        JhDriverHomeActivity home = logInToHome(PHONE);
        waitFor(() -> updateDialog() != null && updateDialog().isShowing());
        SweetAlertDialog dialog = updateDialog();
        assertEquals("发现新版本", dialog.getTitleText());
        // The content joins "V" plus the version and a newline with the release notes.
        assertEquals("升级到版本V1.2.0 \n修复定位问题", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> home.getMAppUpdater() != null && home.getMAppUpdater().getFile() != null);
        File file = home.getMAppUpdater().getFile();
        // The downloaded file is named "KMX_2_" plus the version plus ".apk".
        assertEquals("KMX_2_1.2.0.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // "忽略" keeps the version, which is then not offered again.
        logInToHome(PHONE);
        // Each login shows a new prompt object, so the wait is for one that differs from the
        // first.
        waitFor(() -> updateDialog() != dialog && updateDialog() != null);
        SweetAlertDialog ignored = updateDialog();
        ignored.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        logInToHome(PHONE);
        settle(500);
        // After the ignore, another login shows no new prompt, so the latest one is still the
        // ignored dialog.
        assertTrue(updateDialog() == ignored);
    }

    @Test
    public void theInstalledVersionIsNotOffered() {
        // Version 1.0.0 is published so that no prompt should appear, which the test takes as the
        // installed version.
        server.publishRelease("1.0.0", "当前版本", new byte[10]);
        logInToHome(PHONE);
        settle(500);
        assertNull(updateDialog());
    }

    private static JhDriverMyInformationFragment myInformation(JhDriverHomeActivity home) {
        // Runs pending main-looper work so the tapped tab's fragment has been added before the
        // search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JhDriverMyInformationFragment) {
                return (JhDriverMyInformationFragment) fragment;
            }
        }
        throw new AssertionError("no my-information tab");
    }

    @Test
    public void aPickedAvatarIsCompressedUploadedBoundAndShown() throws Exception {
        File picture = bigJpeg("avatar.jpg");
        JhDriverHomeActivity home = logInToHome(PHONE);
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        // Child 4 of the tab bar, the fifth tab, shows the my-information fragment.
        View myInfo = myInformation(home).getView();
        myInfo.findViewById(R.id.tv_user_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_album).performClick();
        pickPicture(home, picture);
        waitFor(() -> server.account(PHONE).headIcon != null);
        String stored = server.account(PHONE).headIcon;
        // The text after the last '=' of the stored head icon URL names the uploaded file on the
        // server.
        byte[] uploaded = server.file(stored.substring(stored.lastIndexOf('=') + 1));
        // The upload must be non-empty and smaller than the picked picture, which shows it was
        // compressed.
        assertTrue(uploaded.length > 0 && uploaded.length < picture.length());
        waitFor(() -> stored.equals(home.restApi.getHeadIcon()));
        assertEquals(stored, myInfo.findViewById(R.id.tv_user_icon).getTag(R.id.glide_url));
        // The latest dialog shown must be closed once the upload is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnverifiedDriverIsRemindedToVerify() {
        server.addAccount(PHONE, "secret1", "王五");
        JhDriverHomeActivity home = logInToHome(PHONE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证提醒", shadowOf(dialog).getTitle().toString());
        // A new account is driver type "0" and unverified, the state in which the reminder
        // appears.
        assertEquals("0", SpUtil.getDrivertype());
        assertFalse(SpUtil.getFddStatus());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(JhFddAuthActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aVerifiedDriverSeesNoReminder() {
        // With fddStatus set on the server account, login stores it locally and no reminder dialog
        // may appear.
        server.addAccount(PHONE, "secret1", "王五").fddStatus = true;
        logInToHome(PHONE);
        waitFor(SpUtil::getFddStatus);
        settle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pushIsRegisteredAndItsMessagesReachTheHome() {
        JhDriverHomeActivity home = logInToHome(PHONE);
        // The push library's registration id must reach the server's account record.
        String id = JPushInterface.getRegistrationID(home);
        waitFor(() -> id.equals(server.account(PHONE).registerID));
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(JhDriverHomeActivity.Companion.getMESSAGE_RECEIVED_ACTION())
                .putExtra(JhDriverHomeActivity.Companion.getKEY_MESSAGE(), "新运单"));
        // The receiver logs each message under the home's tag with the text prefixed by 接收到消息.
        waitFor(() -> ShadowLog.getLogsForTag(home.getTAG()).stream().anyMatch(log -> log.msg.equals("接收到消息新运单")));
    }

    @Test
    public void theOriginCitiesArePreloadedWithoutTaiwan() {
        server.addProvince("天津市", "天津市");
        server.addProvince("台湾省", "台北市");
        server.addProvince("安徽省", "合肥市", "芜湖市");
        logInToHome(PHONE);
        // Three provinces are added and one is left out, so the list settles at two in the order
        // they were added.
        waitFor(() -> ConfigList.proListData.size() == 2);
        assertEquals("天津市", ConfigList.proListData.get(0).province);
        assertEquals("安徽省", ConfigList.proListData.get(1).province);
    }
}
