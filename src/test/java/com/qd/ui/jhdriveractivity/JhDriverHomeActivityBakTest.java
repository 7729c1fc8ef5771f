/*
 * Robolectric tests of the backup home screen, JhDriverHomeActivityBak, which is started directly
 * after a real login because the login itself opens the main home. Each test starts through
 * openBak and then checks one duty: the tab opened by the order extra, the update offer and
 * download with its progress dialog, and binding a picked avatar. Others cover the repeating alarm
 * that reports waybill positions and its teardown, the location platform started and stopped by
 * waybill events, and the preloading of provinces and waybills. LocationOpenApi state and
 * ReportTime.REPORTTIME are static, so they are reset before each test.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.hdgq.locationlib.LocationOpenApi;
import com.qd.data.DriverWaybillItem;
import com.qd.jhtmsdriver.R;
import com.qd.jhtmsdriver.SpUtil;
import com.qd.test.AppTestSupport;
import com.qd.ui.biz.PlatformInfo;
import com.qd.ui.data.ConfigList;
import com.qd.ui.data.ReportTime;
import com.qd.ui.event.PlatformAddOrDeleteEvent;
import com.qd.ui.jhactivity.JhLoginActivity;
import com.qd.ui.jhdriverfragment.JhDriverHomePageFragment;
import com.qd.ui.jhdriverfragment.JhDriverMyInformationFragment;
import com.qd.ui.jhdriverfragment.JhDriverWaybillFragment;
import com.qd.viewlibrary.DriverTabBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class JhDriverHomeActivityBakTest extends AppTestSupport {
    private static final String PHONE = "13000000001";
    private static final String AH = "安徽卡满行物流科技有限公司";

    @Before
    public void resetPlatform() {
        // LocationOpenApi keeps per-shipment state in statics, so each test starts with none
        // recorded.
        LocationOpenApi.reset();
        ReportTime.REPORTTIME = 0;
    }

    /** Logs in and starts the backup home, as the login does for the main one. */
    private JhDriverHomeActivityBak openBak(boolean order) {
        // The account is added only when it is missing, so openBak can run twice in one test and
        // after a test that already seeded it.
        if (server.account(PHONE) == null) {
            server.addAccount(PHONE, "secret1", "王五");
        }
        // launchIntent opens the login screen; nextStarted consumes the main home that the login
        // starts, and the backup home is then started from the login activity.
        JhLoginActivity login = start(launchIntent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        nextStarted(login);
        // The order flag picks the first tab: false leaves the home page, true shows the waybill
        // list.
        return start(new Intent(login, JhDriverHomeActivityBak.class).putExtra("order", order));
    }

    /**
     * Returns the first fragment of the type that is added and not hidden, or null; the looper is
     * idled first so pending transactions are committed.
     */
    private static Fragment shown(JhDriverHomeActivityBak home, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void theHomeTabComesFirstAndTheOrderExtraOpensTheWaybills() {
        JhDriverHomeActivityBak home = openBak(false);
        assertTrue(shown(home, JhDriverHomePageFragment.class) != null);
        // A second login with order true shows the waybill fragment and hides the home page.
        JhDriverHomeActivityBak withOrder = openBak(true);
        assertTrue(shown(withOrder, JhDriverWaybillFragment.class) != null);
        assertNull(shown(withOrder, JhDriverHomePageFragment.class));
    }

    @Test
    public void theUpdateIsDownloadedWithItsProgressShown() throws Exception {
        // 300 000 random bytes from a fixed seed give an apk whose download can be compared byte
        // for byte.
        byte[] apk = new byte[300_000];
        new Random(3).nextBytes(apk);
        server.publishRelease("2.0.0", "新功能", apk);
        JhDriverHomeActivityBak home = openBak(false);
        // The update offer appears after start, so the test waits for a SweetAlertDialog before
        // reading its title.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", offer.getTitleText());
        // Confirming starts the download; the updater is null until then, and its file is set once
        // written.
        offer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> home.getMAppUpdater() != null && home.getMAppUpdater().getFile() != null);
        File file = home.getMAppUpdater().getFile();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // DownloadCallback shows the progress and, once finished, drops it and offers again.
        waitFor(() -> home.getMProgressBarDialog() == null
                && ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // The progress dialog is found among all shown dialogs as one that is not a
        // SweetAlertDialog and whose content root's first child prints as a LinearLayout.
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog.findViewById(android.R.id.content) != null
                    && String.valueOf(((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).contains("LinearLayout")
                    && !(dialog instanceof SweetAlertDialog);
        }
        assertTrue(progressShown);
    }

    @Test
    public void aPickedAvatarIsBoundThroughTheHelper() {
        // The picture is created before the screen opens; an avatar needs no recognised fields, so
        // its JSON is empty.
        File picture = cardPhoto("bak-avatar.jpg", "{}");
        JhDriverHomeActivityBak home = openBak(false);
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        // The avatar view is in the my-information fragment, reached by tab index 4.
        View page = shown(home, JhDriverMyInformationFragment.class).getView();
        page.findViewById(R.id.tv_user_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        pickPicture(home, picture);
        // The upload stores a headIcon URL on the account, and restApi must then hold the same
        // URL.
        waitFor(() -> server.account(PHONE).headIcon != null);
        String stored = server.account(PHONE).headIcon;
        waitFor(() -> stored.equals(home.restApi.getHeadIcon()));
        // The image is tagged with a URL ending in the stored file name, taken as the text after
        // the stored URL's last '='.
        assertTrue(((String) page.findViewById(R.id.tv_user_icon).getTag(R.id.glide_url))
                .endsWith(stored.substring(stored.lastIndexOf('=') + 1)));
    }

    @Test
    public void theTwoSecondAlarmReportsEachWaybillsPosition() throws Exception {
        server.addAccount(PHONE, "secret1", "王五");
        // One waybill, shipment 601 with status 50, gives the alarm a shipment to report for.
        JSONObject waybill = new JSONObject();
        waybill.put("shipmentID", 601);
        waybill.put("shipmentNo", "YD601");
        waybill.put("shipmentStatus", "50");
        server.addWaybill(PHONE, waybill);
        JhDriverHomeActivityBak home = openBak(false);
        // Opening the backup home schedules a repeating alarm every 2000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(2000L, alarm.interval);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(118.8);
        fix.setLatitude(32.0);
        // A GPS fix at longitude 118.8 and latitude 32.0 is made the last known location so the
        // report has a position.
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Firing the alarm's PendingIntent runs one report, after which the server holds a
        // position for shipment 601 with longitude 118.8.
        alarm.operation.send();
        waitFor(() -> !server.positionsOf(601).isEmpty());
        assertEquals(118.8, server.positionsOf(601).get(0).getDoubleValue("longitude"), 1e-9);

        // Closing the screen ends its alarm and its 2 s check.
        java.lang.reflect.Field check = JhDriverHomeActivityBak.class.getDeclaredField("runnable");
        check.setAccessible(true);
        destroy(home);
        assertNull(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // After destroy no alarm is left scheduled, and the handler holds no callback for that
        // runnable.
        assertFalse(home.getHandler().hasCallbacks((Runnable) check.get(home)));
    }

    @Test
    public void thePlatformFollowsTheWaybillsCustomer() {
        JhDriverHomeActivityBak home = openBak(false);
        // The waybill events are posted only once isInit reports true.
        waitFor(home::isInit);
        DriverWaybillItem item = new DriverWaybillItem();
        item.setShipmentNo("YD701");
        item.setVehicleNo("皖A54321");
        item.setDriverName("王五");
        item.setBsCustomer(AH);
        // After the event with 2 and the AH customer, the platform app id is the AH one, and YD701
        // is tracked as STARTED with exactly one send.
        EventBus.getDefault().post(new PlatformAddOrDeleteEvent(2, item));
        assertEquals(PlatformInfo.AHAPPID, PlatformInfo.PLATFORMINFOAPPID);
        waitFor(() -> LocationOpenApi.STARTED.equals(LocationOpenApi.stateOf("YD701")) && LocationOpenApi.sendsOf("YD701") == 1);
        // The platform's send interval ends up in SpUtil as the Bjc interval.
        assertEquals(LocationOpenApi.SEND_INTERVAL, SpUtil.getBjcInterval());
        // The start outcome for YD701 with isSucceed 1 is reported back to the server.
        waitFor(() -> server.platformOutcomes().stream().anyMatch(o -> "YD701".equals(o.getString("shipmentNo"))
                && "start".equals(o.getString("startOrStop")) && "1".equals(o.getString("isSucceed"))));
        // The same waybill posted with 1 moves YD701 to STOPPED.
        EventBus.getDefault().post(new PlatformAddOrDeleteEvent(1, item));
        waitFor(() -> LocationOpenApi.STOPPED.equals(LocationOpenApi.stateOf("YD701")));
    }

    @Test
    public void waybillsAndCitiesArePreloaded() {
        // Two provinces are seeded, but only 江苏省 ends up in ConfigList.proListData.
        server.addProvince("江苏省", "南京市");
        server.addProvince("台湾省", "台北市");
        openBak(false);
        waitFor(() -> ConfigList.proListData.size() == 1);
        assertEquals("江苏省", ConfigList.proListData.get(0).province);
        // The waybill preload appears as a getShipment entry in the server's call log.
        assertTrue(server.calls().contains("getShipment"));
    }
}
