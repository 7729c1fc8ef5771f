/*
 * Drives the driver home screen's my-information tab under Robolectric against the in-process
 * backend, checking that server state reaches the tab's views and decides which menu rows may open
 * their screens. Each test adds an account and calls openMyInformation, which logs in, taps tab 4
 * and waits for the certification label. The test then changes the account on the server and calls
 * the fragment's getInfo or loadMessage so it fetches again, polling with waitFor until the views
 * catch up. Config.UPDATEACCOUNT is a static flag that one test sets, so it is put back after
 * every test.
 */
package com.qd.ui.jhdriverfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qd.jhtmsdriver.R;
import com.qd.jhtmsdriver.SpUtil;
import com.qd.server.BackendServer;
import com.qd.test.AppTestSupport;
import com.qd.ui.data.Config;
import com.qd.ui.event.ChangNameEvent;
import com.qd.ui.jhactivity.CommonRouteActivity;
import com.qd.ui.jhactivity.JhFddAuthActivity;
import com.qd.ui.jhactivity.JhFeedbackActivity;
import com.qd.ui.jhactivity.JhMessageActivity;
import com.qd.ui.jhactivity.JhModifyPasswordActivity;
import com.qd.ui.jhactivity.JhModifyPhoneActivity;
import com.qd.ui.jhactivity.JhSettingActivity;
import com.qd.ui.jhactivity.JhUpdateUserInformationActivity;
import com.qd.ui.jhdriveractivity.JhBankActivity;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;
import com.qd.ui.jhdriveractivity.JhPayeeList;
import com.qd.ui.jhdriveractivity.JhRegisterVehicleActivity;
import com.qd.ui.jhdriveractivity.JhTruckListActivity;
import com.qd.viewlibrary.DriverTabBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JhDriverMyInformationFragmentTest extends AppTestSupport {
    private static final String PHONE = "13200000001";
    /**
     * Set only by openMyInformation; fragment, certify and opened all read it, so every test must
     * open the tab before using them.
     */
    private JhDriverHomeActivity home;

    @After
    public void resetConfig() {
        // Without this reset, the JhPayeeList branch turned on in the menu test could carry into a
        // later test run in the same process.
        Config.UPDATEACCOUNT = false;
    }

    /** Logs in, opens tab 4 and waits for the server's certification status. */
    private View openMyInformation(BackendServer.Account account) {
        home = logInToHome(account.phone);
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        View page = fragment().getView();
        // Either value ends the wait, because the first test expects "认证通过" on screen even though
        // its account holds "认证中".
        waitFor(() -> account.appStatus.equals(text(page, R.id.rz_tv)) || "认证通过".equals(text(page, R.id.rz_tv)));
        return page;
    }

    private JhDriverMyInformationFragment fragment() {
        // Idling the main looper commits the fragment transactions queued by the tab click;
        // without it getFragments may not contain the tab yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof JhDriverMyInformationFragment) {
                return (JhDriverMyInformationFragment) f;
            }
        }
        // Failing here gives a clear message instead of a NullPointerException in the caller.
        throw new AssertionError("no my-information tab");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The server certifies the driver, and the tab shows it. */
    private void certify(BackendServer.Account account, View page, String status) {
        // The server value changes first, and getInfo then makes the tab fetch it again.
        account.appStatus = status;
        fragment().getInfo();
        // The wait checks the status held in home.restApi as well as the label, so a click made
        // right after sees the new status in both places.
        waitFor(() -> status.equals(text(page, R.id.rz_tv)) && status.equals(home.restApi.getAppStatus()));
        // Gives requests still in flight time to answer before the caller's next click.
        settle(600);
    }

    private String opened(View page, int row) {
        page.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reports only the
        // launch caused by its own click.
        Intent next = shadowOf(home).getNextStartedActivity();
        // A null result means the click started nothing, which is how a row blocked by
        // certification shows up.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theProfileShowsTheSessionAvatarAndCertification() {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.headIcon = "http://127.0.0.1/api/file?path=face.jpg";
        account.federationID = "FED-1";
        account.appStatus = "认证中";
        View page = openMyInformation(account);
        waitFor(() -> "认证通过".equals(text(page, R.id.rz_tv)));
        assertEquals("王五", text(page, R.id.user_ame_tv));
        assertEquals(PHONE, text(page, R.id.phone_tv));
        // The avatar is checked through the URL stored in the view's glide_url tag, without
        // loading any image.
        assertTrue(((String) page.findViewById(R.id.tv_user_icon).getTag(R.id.glide_url)).endsWith("path=face.jpg"));
        // The server records the name of each call it serves, so this asserts that opening the tab
        // requested getRateInfo.
        assertTrue(server.calls().contains("getRateInfo"));
        assertEquals("认证通过", home.restApi.getAppStatus());
    }

    @Test
    public void theMessageBadgeFollowsTheUnreadCount() {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.unreadMessages = 12;
        View page = openMyInformation(account);
        TextView notice = page.findViewById(R.id.textviewNotice);
        // Both the text and the visibility must match before the count is treated as shown.
        waitFor(() -> "12".equals(notice.getText().toString()) && notice.getVisibility() == View.VISIBLE);
        settle(600); // the tab's own count requests answer first
        // A count of 10000 is expected to show as the word "一万", not as digits.
        account.unreadMessages = 10000;
        fragment().loadMessage();
        waitFor(() -> "一万".equals(notice.getText().toString()));
        // A count of zero must hide the badge entirely (GONE), not merely blank its text.
        account.unreadMessages = 0;
        fragment().loadMessage();
        waitFor(() -> notice.getVisibility() == View.GONE);
    }

    @Test
    public void eachMenuRowOpensItsScreenAsTheCertificationAllows() {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.appStatus = "认证中";
        View page = openMyInformation(account);
        // While the status is "认证中", these eight rows still open their screens.
        assertEquals(JhMessageActivity.class.getName(), opened(page, R.id.rlMymessage));
        assertEquals(JhModifyPasswordActivity.class.getName(), opened(page, R.id.modify_password_rl));
        assertEquals(JhModifyPhoneActivity.class.getName(), opened(page, R.id.modify_phone_rl));
        assertEquals(JhSettingActivity.class.getName(), opened(page, R.id.setting_rl));
        assertEquals(JhFeedbackActivity.class.getName(), opened(page, R.id.feedback_rl));
        assertEquals(JhBankActivity.class.getName(), opened(page, R.id.bank_rl));
        assertEquals(JhRegisterVehicleActivity.class.getName(), opened(page, R.id.registered_vehicles_rl));
        assertEquals(JhTruckListActivity.class.getName(), opened(page, R.id.my_truck_rl));
        // The common-route row is blocked in this state: it starts nothing and shows the
        // "认证中，无法操作" toast.
        assertEquals(null, opened(page, R.id.common_route_rl));
        assertEquals("认证中，无法操作", ShadowToast.getTextOfLatestToast());

        // With the flag set, the same bank row opens JhPayeeList instead of JhBankActivity.
        Config.UPDATEACCOUNT = true;
        settle(600);
        assertEquals(JhPayeeList.class.getName(), opened(page, R.id.bank_rl));
        // Once certified, the common-route row that was blocked above opens CommonRouteActivity.
        certify(account, page, "认证通过");
        assertEquals(CommonRouteActivity.class.getName(), opened(page, R.id.common_route_rl));
        // Moving to "未认证" blocks the truck row too, and the toast names the new status.
        certify(account, page, "未认证");
        assertEquals(null, opened(page, R.id.my_truck_rl));
        assertEquals("未认证，无法操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDriverOfTypeZeroIsOfferedTheUpgrade() {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.appStatus = "认证中";
        View page = openMyInformation(account);
        // Type "0" is read from SpUtil, so the wait also covers the driver type being saved, not
        // only the label being set.
        waitFor(() -> "0".equals(SpUtil.getDrivertype()) && "去升级>>".equals(text(page, R.id.tvUpgradeDriver)));
        page.findViewById(R.id.tvUpgradeDriver).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("升级提醒", dialog.getTitleText());
        // Confirming the upgrade while certification is pending only shows the toast and opens
        // nothing.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("认证中，无法操作", ShadowToast.getTextOfLatestToast());

        certify(account, page, "认证通过");
        page.findViewById(R.id.tvUpgradeDriver).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = nextStarted(home);
        assertEquals(JhUpdateUserInformationActivity.class.getName(), next.getComponent().getClassName());
        // The started screen is told why it was opened through the "from" extra, here "upgrade".
        assertEquals("upgrade", next.getStringExtra("from"));
    }

    @Test
    public void theRealNameRowFollowsTheServersVerification() {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        // With realNameStatus "35", the tab is expected to show both real-name rows and set
        // Config.CERTIFICATION_STATUS to "1".
        account.realNameStatus = "35";
        View page = openMyInformation(account);
        waitFor(() -> page.findViewById(R.id.real_name_status_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.do_real_name_tv).getVisibility());
        assertEquals("1", Config.CERTIFICATION_STATUS);
        assertFalse(SpUtil.getFddStatus());
        // Until fddStatus is true, tapping the real-name row opens JhFddAuthActivity.
        assertEquals(JhFddAuthActivity.class.getName(), opened(page, R.id.tvRealName));
        // toRealName starts a plain ACTION_VIEW intent whose URL points at the server's contract
        // endpoint.
        fragment().toRealName();
        Intent contract = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, contract.getAction());
        assertTrue(contract.getDataString().contains("/api/contract?id="));

        settle(1000); // the launch's own checks answer first
        // After the server reports fddStatus true and the tab fetches again, the detail row
        // appears, the prompt disappears and SpUtil stores the flag.
        account.fddStatus = true;
        fragment().getInfo();
        waitFor(() -> page.findViewById(R.id.cl_real_name).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.do_real_name_tv).getVisibility());
        assertTrue(SpUtil.getFddStatus());
        settle(600);
        // Once verified, the same row opens nothing.
        assertEquals(null, opened(page, R.id.tvRealName));
    }

    @Test
    public void nameChangesReachTheProfile() {
        View page = openMyInformation(server.addAccount(PHONE, "secret1", "王五"));
        // No wait follows any post, so the test relies on the subscriber updating the views before
        // post returns.
        EventBus.getDefault().post(new ChangNameEvent(1, "王小五"));
        assertEquals("王小五", text(page, R.id.user_ame_tv));
        assertEquals("王小五", home.restApi.getName());
        // Type 3 changes both the status label and the status in home.restApi.
        EventBus.getDefault().post(new ChangNameEvent(3, "审核中"));
        assertEquals("审核中", text(page, R.id.rz_tv));
        assertEquals("审核中", home.restApi.getAppStatus());
        // Type 4 sets the real-name row's text.
        EventBus.getDefault().post(new ChangNameEvent(4, "已实名"));
        assertEquals("已实名", text(page, R.id.tvRealName));
        // A type-2 event must leave the phone label alone.
        EventBus.getDefault().post(new ChangNameEvent(2, "ignored"));
        assertEquals(PHONE, text(page, R.id.phone_tv));

        // A view made anew, as when the tab is detached and attached again, still hears them.
        JhDriverMyInformationFragment tab = fragment();
        // Detaching and attaching with commitNow destroys and rebuilds the tab's view at once, so
        // the next post reaches only the new view.
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        EventBus.getDefault().post(new ChangNameEvent(1, "王五"));
        assertEquals("王五", text(tab.getView(), R.id.user_ame_tv));
    }
}
