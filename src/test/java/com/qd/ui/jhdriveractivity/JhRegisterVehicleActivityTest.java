/*
 * Robolectric tests of the two-step vehicle registration. openRegistration seeds a certified
 * account of the given driverType and two weight classes, then logs in and waits until restApi and
 * SpUtil hold the status and type. It then opens the screen from the my-information tab. Step one
 * collects licence and vehicle photos and a weight class; its submit passes a MyTruckImageInfo
 * with the recognised licence data to JhRegisterVehicleInfoActivity. Step two fills and checks the
 * remaining fields and stores the vehicle on the server. Other tests cover previewing a stored
 * vehicle by tuckId, auth mode that disables editing, and a failed image compression.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qd.jhtmsdriver.R;
import com.qd.server.BackendServer;
import com.qd.test.AppTestSupport;
import com.qd.ui.jhdriverfragment.JhDriverMyInformationFragment;
import com.qd.ui.views.QdBetterSpinner;
import com.qd.viewlibrary.DriverTabBar;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JhRegisterVehicleActivityTest extends AppTestSupport {
    private static final String PHONE = "12800000001";

    /** Opens 车辆注册 from the my-information tab as a certified driver of the type. */
    private JhRegisterVehicleActivity openRegistration(String driverType) {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.appStatus = "认证通过";
        account.driverType = driverType;
        // Each config entry is a name and a code; the weight spinner lists the names, and getMap
        // maps each name to its code, so 4.5吨以上 maps to 1.
        server.addConfig("weights", "4.5吨以上", "1");
        server.addConfig("weights", "4.5吨及以下", "2");
        JhDriverHomeActivity home = logInToHome(PHONE);
        // Both the certification status and SpUtil's driver type must be loaded before the tab is
        // opened.
        waitFor(() -> "认证通过".equals(home.restApi.getAppStatus()) && driverType.equals(com.qd.jhtmsdriver.SpUtil.getDrivertype()));
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JhDriverMyInformationFragment) {
                fragment.getView().findViewById(R.id.registered_vehicles_rl).performClick();
            }
        }
        JhRegisterVehicleActivity screen = start(nextStarted(home));
        MultipleStatusView frame = screen.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        return screen;
    }

    /**
     * Sets the spinner text to the item at the position and then calls its item-click listener
     * directly with that position.
     */
    private static void chooseWeight(JhRegisterVehicleActivity screen, int position) {
        QdBetterSpinner spinner = screen.findViewById(R.id.vehicle_weight_spinner);
        ListAdapter adapter = spinner.getAdapter();
        spinner.setText(String.valueOf(adapter.getItem(position)));
        spinner.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    @Test
    public void theWeightClassesComeFromTheServerAndDecideTheRoadCertificate() {
        JhRegisterVehicleActivity screen = openRegistration("1");
        QdBetterSpinner spinner = screen.findViewById(R.id.vehicle_weight_spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("1", screen.getMap().get("4.5吨以上"));

        chooseWeight(screen, 0);
        // Weight 0 puts a right-hand drawable on the road tip and makes the licence slot open the
        // photo popup; weight 1 clears the drawable, and the slot only shows a toast.
        assertNotNull(((TextView) screen.findViewById(R.id.road_tips)).getCompoundDrawables()[2]);
        screen.findViewById(R.id.driver_license_front_image).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        chooseWeight(screen, 1);
        assertNull(((TextView) screen.findViewById(R.id.road_tips)).getCompoundDrawables()[2]);
        settle(600);
        screen.findViewById(R.id.driver_license_front_image).performClick();
        assertEquals("不需要添加道路运证照片", ShadowToast.getTextOfLatestToast());
    }

    /** Picks a photo for the slot from the album. */
    private static void photo(JhRegisterVehicleActivity screen, int slot, java.io.File picture) {
        settle(1100); // the picture picker ignores a second opening within a second
        screen.findViewById(slot).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        pickPicture(screen, picture);
    }

    @Test
    public void completePhotosAndAWeightOpenStepTwoWithTheRecognisedLicence() throws Exception {
        JhRegisterVehicleActivity screen = openRegistration("0");
        // Submitting before any photo is chosen is refused with the incomplete-images toast.
        screen.findViewById(R.id.submit_tv).performClick();
        assertEquals("图片信息不完整，无法下一步", ShadowToast.getTextOfLatestToast());

        // The front licence's owner and plate reappear later in the step-two info; each slot's
        // selected-image view turning visible marks that upload as done.
        photo(screen, R.id.id_front_image, cardPhoto("front.jpg", "{\"owner\":\"王五\",\"plate_num\":\"津A12345\",\"vin\":\"LVX123\",\"engine_num\":\"E99\"}"));
        waitFor(() -> screen.findViewById(R.id.id_front_select_image).getVisibility() == android.view.View.VISIBLE);
        photo(screen, R.id.id_back_image, cardPhoto("back.jpg", "{\"isSuccess\":true,\"gross_mass\":\"18000kg\",\"approved_load\":\"10000kg\"}"));
        waitFor(() -> screen.findViewById(R.id.id_back_select_image).getVisibility() == android.view.View.VISIBLE);
        photo(screen, R.id.id_back2_image, cardPhoto("validity.jpg", "{}"));
        waitFor(() -> screen.findViewById(R.id.id_back2_select_image).getVisibility() == android.view.View.VISIBLE);
        // bigJpeg yields a file over 520 KiB, whose stored copy is later shown to be smaller.
        java.io.File truck = bigJpeg("truck.jpg");
        // A compression that can't write its result fails, and the screen is free again.
        java.io.File thumbnails = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbnails");
        // An empty file named thumbnails replaces the cache directory of that name, so the
        // compressed image can't be written.
        thumbnails.delete();
        java.nio.file.Files.write(thumbnails.toPath(), new byte[0]);
        photo(screen, R.id.qualification_certificate_front_image, truck);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("压缩图片失败"));
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Deleting that file lets the same photo compress and upload on the retry.
        thumbnails.delete();
        photo(screen, R.id.qualification_certificate_front_image, truck);
        waitFor(() -> screen.findViewById(R.id.qualification_certificate_select_image).getVisibility() == android.view.View.VISIBLE);

        // With all four photos present but no weight chosen, submit is refused with the weight
        // toast.
        settle(900);
        screen.findViewById(R.id.submit_tv).performClick();
        assertEquals("未选择车辆总质量", ShadowToast.getTextOfLatestToast());
        // Index 1 is 4.5吨及以下, whose code 2 arrives as quality5 in the step-two intent.
        chooseWeight(screen, 1);
        settle(900);
        screen.findViewById(R.id.submit_tv).performClick();
        android.content.Intent step2 = nextStarted(screen);
        assertEquals(JhRegisterVehicleInfoActivity.class.getName(), step2.getComponent().getClassName());
        // MyTruckInfo carries the plate and owner from the front licence, plus server URLs
        // containing path= for the photos.
        com.qd.ui.data.MyTruckImageInfo info = (com.qd.ui.data.MyTruckImageInfo) step2.getSerializableExtra("MyTruckInfo");
        assertEquals("津A12345", info.vehicleNo);
        assertEquals("王五", info.ownerName);
        assertEquals("2", info.quality5);
        assertTrue(info.driveCertificatePic1.contains("path="));
        // The stored truck photo, looked up by the name after the URL's last '=', is smaller than
        // the original file.
        int stored = server.file(info.truck_pic.substring(info.truck_pic.lastIndexOf('=') + 1)).length;
        assertTrue(truck.length() > 520 * 1024 && stored < truck.length());

        // Tapping a selected image opens GPreviewActivity; the delete control hides it and shows
        // the empty slot again.
        screen.findViewById(R.id.qualification_certificate_select_image).performClick();
        assertEquals(com.previewlibrary.GPreviewActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.qualification_certificate_image_del_ll).performClick();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.qualification_certificate_select_image).getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.qualification_certificate_front_image).getVisibility());
    }

    @Test
    public void aStoredVehicleIsShownByBothStepsAndLockedInAuthMode() {
        // These configs map the stored codes, colour 2, length 96 and type 3, to the names the
        // spinners show.
        server.addConfig("plateColors", "黄色", "2");
        server.addConfig("lengths", "9.6米", "96");
        server.addConfig("truckTypes", "厢式货车", "3");
        openRegistration("0");
        com.alibaba.fastjson.JSONObject stored = new com.alibaba.fastjson.JSONObject();
        stored.put("vehicleNo", "津B54321");
        stored.put("quality5", "1");
        stored.put("truckNoColor", "2");
        stored.put("quality3", "18000");
        stored.put("quality2", "10000");
        stored.put("ownerName", "王五");
        stored.put("trailerPlatenumber", "津C0001挂");
        stored.put("reg_length", "96");
        stored.put("truckTypeName", "3");
        stored.put("driveCertificatePic1", "http://127.0.0.1/api/file?path=front.jpg");
        // addVehicle returns the id that both screens receive as the tuckId extra.
        int id = server.addVehicle(PHONE, stored);

        // In preview, step one loads the vehicle: quality5 1 shows 4.5吨以上, and the stored licence
        // URL fills the front slot and shows its delete control.
        JhRegisterVehicleActivity step1 = start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                JhRegisterVehicleActivity.class).putExtra("isPreview", true).putExtra("tuckId", id));
        MultipleStatusView frame1 = step1.findViewById(R.id.frame_root);
        waitFor(() -> frame1.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals("4.5吨以上", ((TextView) step1.findViewById(R.id.vehicle_weight_spinner)).getText().toString());
        assertEquals(android.view.View.VISIBLE, step1.findViewById(R.id.id_front_select_image).getVisibility());
        assertEquals(android.view.View.VISIBLE, step1.findViewById(R.id.id_front_image_del_ll).getVisibility());

        // With isAuth true, step two shows the stored values while the plate field and submit stay
        // disabled; the empty MyTruckImageInfo leaves every value to the stored vehicle.
        JhRegisterVehicleInfoActivity step2 = start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                JhRegisterVehicleInfoActivity.class).putExtra("MyTruckInfo", new com.qd.ui.data.MyTruckImageInfo())
                .putExtra("isPreview", true).putExtra("isAuth", true).putExtra("tuckId", id));
        MultipleStatusView frame2 = step2.findViewById(R.id.frame_root);
        waitFor(() -> frame2.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals("津B54321", ((TextView) step2.findViewById(R.id.name_et)).getText().toString());
        assertEquals("黄色", ((TextView) step2.findViewById(R.id.quasi_driving_color_et)).getText().toString());
        assertEquals("18000", ((TextView) step2.findViewById(R.id.etQuality3)).getText().toString());
        org.junit.Assert.assertFalse(step2.findViewById(R.id.name_et).isEnabled());
        org.junit.Assert.assertFalse(step2.findViewById(R.id.submit_tv).isEnabled());

        // Outside auth mode the stored vehicle fills the fields that the photos left empty, and
        // can be changed and stored again.
        com.qd.ui.data.MyTruckImageInfo info = new com.qd.ui.data.MyTruckImageInfo();
        // Only quality5 and the validity photo URL come from the info; the plate, owner and
        // trailer are filled from the stored vehicle.
        info.quality5 = "1";
        info.idBack2PathInServer = "http://127.0.0.1/api/file?path=validity.jpg";
        JhRegisterVehicleInfoActivity editable = start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                JhRegisterVehicleInfoActivity.class).putExtra("MyTruckInfo", info)
                .putExtra("isPreview", true).putExtra("tuckId", id));
        // Both the truck-type adapter and the plate must be present, since each is loaded
        // asynchronously.
        waitFor(() -> ((QdBetterSpinner) editable.findViewById(R.id.truck_type_spinner)).getAdapter() != null
                && "津B54321".equals(((TextView) editable.findViewById(R.id.name_et)).getText().toString()));
        assertEquals("王五", ((TextView) editable.findViewById(R.id.id_number_et)).getText().toString());
        assertEquals("津C0001挂", ((TextView) editable.findViewById(R.id.id_trailer_platenumber)).getText().toString());
        // The expiry field opens a DatePickerDialog, which is dismissed here without a choice.
        editable.findViewById(R.id.id_lose_efficacy_time_et).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // Submitting adds a second vehicle rather than changing the first, and truckTypeName is
        // sent as the number 3.
        editable.findViewById(R.id.submit_tv).performClick();
        waitFor(() -> server.vehicles().size() == 2);
        assertEquals("津B54321", server.vehicles().get(1).getString("vehicleNo"));
        assertEquals(3, server.vehicles().get(1).getIntValue("truckTypeName"));
    }

    @Test
    public void stepTwoIsPrefilledCheckedAndStoresTheVehicle() {
        // Four configs give each step-two spinner a single option; emission code 6 is later
        // checked on the stored vehicle.
        server.addConfig("plateColors", "黄色", "2");
        server.addConfig("lengths", "9.6米", "96");
        server.addConfig("truckTypes", "厢式货车", "3");
        server.addConfig("emissions", "国六", "6");
        openRegistration("0");
        com.qd.ui.data.MyTruckImageInfo info = new com.qd.ui.data.MyTruckImageInfo();
        info.vehicleNo = "津A12345";
        info.ownerName = "王五";
        info.gross_mass = "18000";
        info.approved_load = "10000";
        info.quality5 = "2";
        info.idBack2PathInServer = "http://127.0.0.1/api/file?path=validity.jpg";
        // Without isPreview or tuckId, step two fills only from the MyTruckInfo extra.
        JhRegisterVehicleInfoActivity step2 = start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                JhRegisterVehicleInfoActivity.class).putExtra("MyTruckInfo", info));
        MultipleStatusView frame = step2.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals("津A12345", ((TextView) step2.findViewById(R.id.name_et)).getText().toString());
        assertEquals("18000", ((TextView) step2.findViewById(R.id.etQuality3)).getText().toString());
        assertEquals(1, ((QdBetterSpinner) step2.findViewById(R.id.truck_type_spinner)).getAdapter().getCount());

        step2.findViewById(R.id.submit_tv).performClick();
        // With the spinners and the expiry date still empty, submit is refused.
        assertEquals("信息不完整，无法提交", ShadowToast.getTextOfLatestToast());

        ((QdBetterSpinner) step2.findViewById(R.id.quasi_driving_type_spinner)).setText("黄色");
        ((QdBetterSpinner) step2.findViewById(R.id.truck_length_spinner)).setText("9.6米");
        ((QdBetterSpinner) step2.findViewById(R.id.truck_type_spinner)).setText("厢式货车");
        ((QdBetterSpinner) step2.findViewById(R.id.truck_emission_spinner)).setText("国六");
        // DatePickerDialog months are zero-based, so updateDate(2030, 5, 30) confirmed with the
        // positive button shows as 2030年06月30日.
        step2.findViewById(R.id.id_lose_efficacy_time_et).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 5, 30);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030年06月30日", ((TextView) step2.findViewById(R.id.id_lose_efficacy_time_et)).getText().toString());

        settle(900);
        step2.findViewById(R.id.submit_tv).performClick();
        // The stored vehicle has plate 津A12345, colour code 2, type 3 and emission 6, and the
        // screen then finishes with the success toast.
        waitFor(() -> server.vehicles().size() == 1);
        com.alibaba.fastjson.JSONObject vehicle = server.vehicles().get(0);
        assertEquals("津A12345", vehicle.getString("vehicleNo"));
        assertEquals("2", vehicle.getString("truckNoColor"));
        assertEquals(3, vehicle.getIntValue("truckTypeName"));
        assertEquals("6", vehicle.getString("emission_standard"));
        waitFor(step2::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
