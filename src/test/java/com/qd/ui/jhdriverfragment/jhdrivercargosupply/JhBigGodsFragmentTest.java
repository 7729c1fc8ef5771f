/*
 * Tests the bulk-cargo form that sits as the first child of the cargo-supply tab: filling the
 * order from a scanned or photographed code, searching the driver's orders, listing trucks and
 * submitting to both the TMS and the server. openCargoSupply seeds a certified account, two trucks
 * and a TMS template for ORD-1, logs in, taps tab 1 and waits until the form's status view shows
 * content. Screens the form starts for a result, the code scanner and the picture picker, are
 * answered through answer, which skips earlier launches until one matches. qrImage draws a real QR
 * code to a PNG so the picture path has a code to read.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qd.jhtmsdriver.R;
import com.qd.qrcode.CustomCaptureActivity;
import com.qd.test.AppTestSupport;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;
import com.qd.ui.jhdriverfragment.JhDriverCargoSupplyFragment;
import com.qd.ui.views.QdBetterSpinner;
import com.qd.viewlibrary.DriverTabBar;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JhBigGodsFragmentTest extends AppTestSupport {
    private static final String PHONE = "12600000001";
    private JhDriverHomeActivity home;

    /** Logs in as a certified driver with a truck in service and one under review, and opens tab 1. */
    private JhBigGodsFragment openCargoSupply() {
        // Of the two trucks, only the one with status "30" is expected in the vehicle spinner.
        server.addAccount(PHONE, "secret1", "王五").appStatus = "认证通过";
        server.addVehicle(PHONE, truck("津A11111", "30"));
        server.addVehicle(PHONE, truck("津A22222", "10"));
        JSONObject template = new JSONObject();
        template.put("cuscode", "C01");
        template.put("goodsname", "砂石");
        template.put("timespent", 5.5);
        // The template sits under ORD-1, and its cuscode "C01" later shows up as customerCode in
        // the submitted shipment.
        tms.addTemplate("ORD-1", template);
        home = logInToHome(PHONE);
        waitFor(() -> "认证通过".equals(home.restApi.getAppStatus()));
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof JhDriverCargoSupplyFragment) {
                // Assumes the form is the tab's first child fragment.
                JhBigGodsFragment form = (JhBigGodsFragment) tab.getChildFragmentManager().getFragments().get(0);
                MultipleStatusView frame = form.getView().findViewById(R.id.frame_root);
                // The form loads its data first; the test starts only once the status view has
                // switched to content.
                waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
                return form;
            }
        }
        throw new AssertionError("no cargo supply tab");
    }

    private static JSONObject truck(String number, String status) {
        JSONObject truck = new JSONObject();
        truck.put("vehicleNo", number);
        truck.put("status", status);
        return truck;
    }

    private static String text(JhBigGodsFragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /** Answers the screen that the form started for a result. */
    private void answer(String screen, Intent result) {
        ShadowActivity.IntentForResult started;
        // Launches for other screens are thrown away until one matches; if none does,
        // getNextStartedActivityForResult returns null and reading its intent throws.
        do {
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().startsWith(screen));
        // Delivers RESULT_OK and the given extras to home, as if the matched screen had finished
        // with them.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    private void scan(JhBigGodsFragment form, int type, String data) {
        // Each scan waits before clicking, so repeated scans in one test are spaced apart.
        settle(1000);
        form.getView().findViewById(R.id.scan_order).performClick();
        // Type 1 carries the order number in result_data; the test also sends type 2 with null
        // data to reach the failure toast.
        answer(CustomCaptureActivity.class.getName(), new Intent().putExtra("result_type", type).putExtra("result_data", data));
    }

    private void pickImage(JhBigGodsFragment form, File image) {
        settle(1100);
        form.getView().findViewById(R.id.scan_img).performClick();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        LocalMedia media = new LocalMedia();
        media.setPath(image.getPath());
        // Both the path and the Android Q path point at the same file.
        media.setAndroidQToPath(image.getPath());
        picked.add(media);
        // The screen is matched by name prefix, so any picker activity whose class starts with
        // this name is answered.
        answer("com.luck.picture.lib.PictureSelector", PictureSelector.putIntentResult(picked));
    }

    private static File qrImage(String text) throws Exception {
        // Encodes the text as a 200×200 module matrix, then paints set modules black and the rest
        // white into an RGB image.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void aScannedOrPictureCodeFetchesTheTemplate() throws Exception {
        JhBigGodsFragment form = openCargoSupply();
        scan(form, 1, "ORD-1");
        waitFor(() -> form.getTmsmubanItem() != null);
        assertEquals("ORD-1", text(form, R.id.order_id_et));
        assertEquals("C01", form.getTmsmubanItem().cuscode);

        // A failed scan shows "解析二维码失败" and also clears the template fetched before.
        scan(form, 2, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        assertNull(form.getTmsmubanItem());

        pickImage(form, qrImage("ORD-1"));
        waitFor(() -> form.getTmsmubanItem() != null);
        assertEquals("ORD-1", text(form, R.id.order_id_et));

        // An image with no readable code is expected to produce the "无法读取二维码" toast.
        pickImage(form, cardPhoto("blank.jpg", "{}"));
        assertEquals("无法读取二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOrderSearchFiltersTheDriversOrders() {
        // These two waybills carry only a shipment number, which is all the search needs.
        JSONObject first = new JSONObject();
        first.put("shipmentNo", "YD1001");
        JSONObject second = new JSONObject();
        second.put("shipmentNo", "YD1002");
        server.addWaybill(PHONE, first);
        server.addWaybill(PHONE, second);
        JhBigGodsFragment form = openCargoSupply();
        form.getView().findViewById(R.id.search_order).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Confirming before choosing an order is refused with a toast.
        sheet.findViewById(R.id.confirm_ll).performClick();
        assertEquals("请选择一个订单", ShadowToast.getTextOfLatestToast());

        EditText search = sheet.findViewById(R.id.truck_no_et);
        ListView orders = sheet.findViewById(R.id.order_lv);
        // "YD" matches both orders, while "1002" leaves only YD1002.
        search.setText("YD");
        waitFor(() -> orders.getAdapter().getCount() == 2);
        search.setText("1002");
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // Selects the row by clicking a view built from the adapter, then confirms, which fills
        // the form's order field.
        orders.getAdapter().getView(0, null, orders).performClick();
        sheet.findViewById(R.id.confirm_ll).performClick();
        assertEquals("YD1002", text(form, R.id.order_id_et));
        // A term that matches nothing switches the sheet's status view to its empty state.
        search.setText("ZZ");
        waitFor(() -> ((MultipleStatusView) sheet.findViewById(R.id.empty_layout)).getViewStatus() == MultipleStatusView.STATUS_EMPTY);
    }

    @Test
    public void theTruckSpinnerListsTheTrucksInService() {
        JhBigGodsFragment form = openCargoSupply();
        ListAdapter trucks = ((QdBetterSpinner) form.getView().findViewById(R.id.vehicle_spinner)).getAdapter();
        // One truck is listed, and getMapConfig maps its plate to truck_id "1", the value later
        // sent as the shipment's vehicle.
        assertEquals(1, trucks.getCount());
        assertEquals("津A11111", trucks.getItem(0));
        assertEquals("1", form.getMapConfig().get("津A11111").truck_id);

        // Once the sessions are ended, opening the spinner makes a truck request that fails and
        // shows "获取车辆出错".
        server.endSessions();
        form.getView().findViewById(R.id.vehicle_spinner).performClick();
        waitFor(() -> "获取车辆出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCompleteFormIsSubmittedToTheTmsAndTheServer() {
        JhBigGodsFragment form = openCargoSupply();
        View page = form.getView();
        page.findViewById(R.id.submit_ll).performClick();
        // Each submit below meets the next check in turn: an empty form, no template yet, then a
        // weight of zero.
        assertEquals("信息不完整无法提交", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.order_id_et)).setText("ORD-1");
        ((QdBetterSpinner) page.findViewById(R.id.vehicle_spinner)).setText("津A11111");
        ((EditText) page.findViewById(R.id.weight_et)).setText("0");
        settle(1000);
        page.findViewById(R.id.submit_ll).performClick();
        assertEquals("暂无运单信息，请扫码后获取运单！！！", ShadowToast.getTextOfLatestToast());

        scan(form, 1, "ORD-1");
        waitFor(() -> form.getTmsmubanItem() != null);
        page.findViewById(R.id.submit_ll).performClick();
        assertEquals("重量不能输入为零", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.weight_et)).setText("30");
        settle(1000);
        // The submit must be confirmed in a dialog before anything is sent.
        page.findViewById(R.id.submit_ll).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Worked through: orderNo2 "TMS000001" comes from the TMS, vehicle "1" is the truck id,
        // extQty "30" is the entered weight, customerCode "C01" is from the template, and the TMS
        // order records ORD-1.
        waitFor(() -> server.bulkShipments().size() == 1);
        JSONObject shipment = server.bulkShipments().get(0);
        assertEquals("TMS000001", shipment.getString("orderNo2"));
        assertEquals("1", shipment.getString("vehicle"));
        assertEquals("30", shipment.getString("extQty"));
        assertEquals("C01", shipment.getString("customerCode"));
        assertEquals("ORD-1", tms.orders().get(0).getString("orderno"));
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
