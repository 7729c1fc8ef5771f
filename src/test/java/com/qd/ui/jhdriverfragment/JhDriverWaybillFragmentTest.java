/*
 * Tests the waybill tab of the driver home screen: the list of waybills in each state, the
 * operation buttons on each row, and the accept and arrival flows that change a waybill's status
 * on the in-process backend. Before each test a certified account is given four waybills whose
 * shipmentStatus decides which list each appears in. A test opens the tab with openWaybills, finds
 * the visible child list with shown and list, and waits until its adapter holds the expected
 * shipment numbers. operate lays out one row by hand and clicks a labelled button; started then
 * reads the activity that click launched.
 */
package com.qd.ui.jhdriverfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.hdgq.locationlib.LocationOpenApi;
import com.qd.jhtmsdriver.R;
import com.qd.server.BackendServer;
import com.qd.test.AppTestSupport;
import com.qd.ui.jhactivity.JhAgentWebActivity;
import com.qd.ui.jhactivity.JhFddAuthActivity;
import com.qd.ui.jhactivity.JhReportAbnormalActivity;
import com.qd.ui.jhactivity.JhWaybillDetailActivity;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;
import com.qd.ui.jhdriveractivity.JhLoadDetailActivity;
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhCancelBillFragment;
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhDriverToPerformFragment;
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhFinishBillFragment;
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhInTransportFragment;
import com.qd.ui.jhdriverfragment.jhdriverwaybill.WaybillListFragment;
import com.qd.viewlibrary.DriverTabBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JhDriverWaybillFragmentTest extends AppTestSupport {
    private static final String PHONE = "12900000001";
    private JhDriverHomeActivity home;
    /**
     * Kept as a field so a test can change the account, as the accept test does with fddStatus,
     * before logging in.
     */
    private BackendServer.Account account;

    @Before
    public void driverWithWaybills() {
        // The accept test reads LocationOpenApi's per-shipment state, so it is reset before each
        // test.
        LocationOpenApi.reset();
        account = server.addAccount(PHONE, "secret1", "王五");
        account.appStatus = "认证通过";
        // Status decides placement: YD801 ("50") and YD804 ("30") appear in the in-transport list,
        // YD802 ("70") in finished, YD803 ("80") in cancelled, and only YD804 in to-perform.
        server.addWaybill(PHONE, waybill(801, "50"));
        server.addWaybill(PHONE, waybill(802, "70"));
        server.addWaybill(PHONE, waybill(803, "80"));
        server.addWaybill(PHONE, waybill(804, "30"));
    }

    /**
     * Builds the smallest waybill the lists need; the province, city, district and origin name are
     * the pieces the origin dialog later joins.
     */
    private static JSONObject waybill(int id, String status) {
        JSONObject waybill = new JSONObject();
        waybill.put("shipmentID", id);
        waybill.put("shipmentNo", "YD" + id);
        waybill.put("shipmentStatus", status);
        waybill.put("vehicleNo", "津A12345");
        waybill.put("driverName", "王五");
        waybill.put("originName", "天津港");
        waybill.put("destName", "合肥站");
        waybill.put("originProvince", "天津市");
        waybill.put("originCity", "天津市");
        waybill.put("originDistrict", "滨海新区");
        return waybill;
    }

    /** Logs in, waits for the certification status and opens tab 2. */
    private JhDriverWaybillFragment openWaybills() {
        home = logInToHome(PHONE);
        // Row operations are gated on the status in home.restApi, so the test waits for "认证通过"
        // there before switching tabs.
        waitFor(() -> "认证通过".equals(home.restApi.getAppStatus()));
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a non-hidden fragment counts, because the tab set may keep hidden fragments in the
        // manager.
        return (JhDriverWaybillFragment) shown(home.getSupportFragmentManager().getFragments(), JhDriverWaybillFragment.class);
    }

    private static Fragment shown(java.util.List<Fragment> fragments, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : fragments) {
            // isInstance also matches subclasses of the requested type.
            if (type.isInstance(fragment) && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    private static String shownNumbers(WaybillListFragment list) {
        StringBuilder numbers = new StringBuilder();
        // Reads listViewAdapter1 directly, so the result is what the adapter holds, whether or not
        // the rows have been drawn.
        for (int i = 0; i < list.listViewAdapter1.getCount(); i++) {
            numbers.append(list.listViewAdapter1.getItem(i).getShipmentNo()).append(' ');
        }
        // trim drops the trailing space, so two items give "YD801 YD804" and an empty list gives
        // "".
        return numbers.toString().trim();
    }

    private static WaybillListFragment list(JhDriverWaybillFragment waybills, Class<?> type, String expected) {
        shadowOf(Looper.getMainLooper()).idle();
        WaybillListFragment list = (WaybillListFragment) shown(waybills.getChildFragmentManager().getFragments(), type);
        // Lists fill after their requests answer, so the helper waits for the exact numbers
        // instead of reading once.
        waitFor(() -> expected.equals(shownNumbers(list)));
        return list;
    }

    @Test
    public void eachTabListsTheWaybillsOfItsState() {
        JhDriverWaybillFragment waybills = openWaybills();
        list(waybills, JhInTransportFragment.class, "YD801 YD804");
        // onChanger selects a tab by index: 1 shows the finished list and 2 the cancelled list;
        // turnOrder switches to the to-perform list.
        waybills.onChanger(1);
        list(waybills, JhFinishBillFragment.class, "YD802");
        waybills.onChanger(2);
        list(waybills, JhCancelBillFragment.class, "YD803");
        waybills.turnOrder();
        list(waybills, JhDriverToPerformFragment.class, "YD804");

        // A view made anew keeps the three tabs.
        home.getSupportFragmentManager().beginTransaction().detach(waybills).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(waybills).commitNow();
        assertEquals(3, ((com.flyco.tablayout.CommonTabLayout) waybills.getView().findViewById(R.id.tl_6)).getTabCount());
    }

    /** Taps the row's operation button with the label, which a row as wide as the list shows. */
    private static void operate(JhInTransportFragment list, int row, String label) {
        ListView view = (ListView) list.getView();
        // getView builds a fresh row that is not attached to the list, so it has no size until it
        // is measured below.
        View item = list.listViewAdapter1.getView(row, null, view);
        // The row is measured at exactly the list's width with unconstrained height, then laid
        // out, so its buttons get real widths; left unmeasured they would all be 0 wide.
        item.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        // The button group is reached by position, the first child of the row's second child, so a
        // change to the row layout must change this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) item).getChildAt(1)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // contentEquals is used because getText returns a CharSequence, which may not be a
            // String.
            if (label.contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                // Requires more than 40 pixels so a label squeezed to almost nothing fails the
                // test instead of being clicked.
                assertTrue(label + " is too narrow to tap", buttons.getChildAt(i).getWidth() > 40);
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no operation " + label);
    }

    private static String texts(View view) {
        // Any TextView, including a Button, adds its own text first, then children add theirs
        // depth-first with no separators, so callers test with contains.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private Intent started() {
        return nextStarted(home);
    }

    @Test
    public void rowOperationsOpenTheirScreensAsTheStatusAllows() {
        JhInTransportFragment list = (JhInTransportFragment) list(openWaybills(), JhInTransportFragment.class, "YD801 YD804");
        // Row 0 is YD801, so the detail screen must receive shipmentID 801.
        operate(list, 0, "详情");
        Intent detail = started();
        assertEquals(JhWaybillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(801, detail.getIntExtra("shipmentID", 0));
        operate(list, 0, "重签");
        Intent resign = started();
        assertEquals(JhAgentWebActivity.class.getName(), resign.getComponent().getClassName());
        assertTrue(resign.getBooleanExtra("reSign", false));
        // Each default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion.
        operate(list, 0, "装货");
        Intent load = started();
        assertEquals(JhLoadDetailActivity.class.getName(), load.getComponent().getClassName());
        assertTrue(load.getBooleanExtra("load", false));
        assertFalse(load.getBooleanExtra("reHandle", true));
        // Re-unloading reuses the loading screen with the two flags reversed: load false and
        // reHandle true.
        operate(list, 0, "重新卸货");
        Intent unload = started();
        assertFalse(unload.getBooleanExtra("load", true));
        assertTrue(unload.getBooleanExtra("reHandle", false));
        operate(list, 0, "异常");
        Intent abnormal = started();
        assertEquals(JhReportAbnormalActivity.class.getName(), abnormal.getComponent().getClassName());
        assertEquals("YD801", abnormal.getStringExtra("shipmentNo"));
        // The origin dialog is expected to show province, city, district and origin name joined
        // with no spaces, giving "天津市天津市滨海新区天津港".
        operate(list, 0, "起点");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("天津市天津市滨海新区天津港"));

        // Signing first asks for real name.
        operate(list, 0, "签约");
        AlertDialog realName = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证提醒", shadowOf(realName).getTitle().toString());
        realName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(JhFddAuthActivity.class.getName(), started().getComponent().getClassName());

        // The status is changed only in home.restApi, not on the server, and the next row tap is
        // refused with a toast built from it.
        home.restApi.setAppStatus("审核中");
        operate(list, 0, "详情");
        assertEquals("审核中，无法操作", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the title before returning the dialog, so a test never confirms the wrong prompt.
     */
    private static SweetAlertDialog confirmDialog(String title) {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleText());
        return dialog;
    }

    @Test
    public void acceptingAnOrderSendsThePositionAndStartsPlatformReporting() {
        // Set before login so the session starts with the account already verified.
        account.fddStatus = true;
        JhInTransportFragment list = (JhInTransportFragment) list(openWaybills(), JhInTransportFragment.class, "YD801 YD804");
        // Waits until the home activity reports isInit, then sets its position to 39.02, 117.71
        // directly.
        waitFor(home::isInit);
        home.restApi.setLatitude(39.02);
        home.restApi.setLongitude(117.71);

        // Row 1 is YD804, the waybill with status "30".
        operate(list, 1, "接单");
        confirmDialog("确认接单").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // With no place on the server yet, confirming only shows "未获取到当前位置" and the waybill keeps
        // status "30".
        waitFor(() -> "未获取到当前位置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", server.waybill(804).getString("shipmentStatus"));

        // After a place is added at 39.0, 117.7, close to the set position, the same tap and
        // confirm move YD804 to "40" and store the place name as acceptedAt.
        server.addPlace("天津港集装箱码头", 39.0, 117.7);
        settle(900);
        operate(list, 1, "接单");
        confirmDialog("确认接单").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "40".equals(server.waybill(804).getString("shipmentStatus")));
        assertEquals("天津港集装箱码头", server.waybill(804).getString("acceptedAt"));
        // Accepting must also start platform reporting for shipment YD804 in LocationOpenApi.
        waitFor(() -> LocationOpenApi.STARTED.equals(LocationOpenApi.stateOf("YD804")));
        waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void arrivalMarksTheWaybillArrived() {
        JhInTransportFragment list = (JhInTransportFragment) list(openWaybills(), JhInTransportFragment.class, "YD801 YD804");
        // Confirming arrival on row 0 moves YD801 from "50" to "60".
        operate(list, 0, "到达");
        confirmDialog("到达").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "60".equals(server.waybill(801).getString("shipmentStatus")));
        waitFor(() -> "已到达".equals(ShadowToast.getTextOfLatestToast()));
    }
}
