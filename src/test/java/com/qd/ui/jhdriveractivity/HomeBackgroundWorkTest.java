/*
 * Covers the driver home screen's background work: position reports to the server, location notes
 * on the national platform, paused waybills and geofence arrival. Before each test the static
 * report timer and LocationOpenApi state are reset and GPS is enabled in the shadow location
 * manager, so fixes come from simulated locations. Tests log in, add waybills to the server, then
 * feed fixes, alarms and EventBus events. Afterwards they wait for what the server, the REST
 * session or LocationOpenApi recorded.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFenceClient;
import com.hdgq.locationlib.LocationOpenApi;
import com.qd.data.DriverWaybillItem;
import com.qd.jhtmsdriver.SpUtil;
import com.qd.test.AppTestSupport;
import com.qd.ui.data.ReportTime;
import com.qd.ui.event.GeoWaybillIncomeEvent;
import com.qd.ui.event.PlatformAddOrDeleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeBackgroundWorkTest extends AppTestSupport {
    private static final String PHONE = "13600000001";
    /**
     * Customer used on the waybills of the reporting tests; the fence test gives its waybill a
     * different customer.
     */
    private static final String TJ = "天津卡满行供应链管理有限公司";
    private ShadowLocationManager locations;
    private GeoWaybillIncomeEvent income;
    /**
     * Starts at the current time and moves forward with every fix, so each fix is newer than the
     * one before.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void resetState() {
        // Both are static and would carry over between tests without this reset.
        ReportTime.REPORTTIME = 0;
        LocationOpenApi.reset();
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static JSONObject waybill(int id, String status, String customer) {
        JSONObject waybill = new JSONObject();
        waybill.put("shipmentID", id);
        waybill.put("shipmentNo", "YD" + id);
        waybill.put("shipmentStatus", status);
        waybill.put("bsCustomer", customer);
        waybill.put("vehicleNo", "津A12345");
        waybill.put("driver1Name", "王五");
        waybill.put("originlatitude", "39.1");
        waybill.put("originlongitude", "117.2");
        waybill.put("destlatitude", "31.8");
        waybill.put("destlongitude", "117.3");
        waybill.put("originName", "天津");
        waybill.put("destName", "合肥");
        return waybill;
    }

    /**
     * Wall time and elapsed-realtime nanos both come from fixTime; a fix at fixTime t ms gets t ×
     * 1,000,000 ns.
     */
    private void fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        // Fixes a minute apart, as the location client takes at most one a second.
        fixTime += 60_000;
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        locations.simulateLocation(location);
    }

    @Test
    public void aFixIsReportedForEachWaybillInTransportAndTheAlarmAsksAgain() throws Exception {
        server.addAccount(PHONE, "secret1", "王五");
        server.addWaybill(PHONE, waybill(101, "50", TJ));
        server.addWaybill(PHONE, waybill(102, "70", TJ));
        JhDriverHomeActivity home = logInToHome(PHONE);

        // This fix at (-73.9, 40.7) reaches the session's longitude but must produce no report for
        // waybill 101.
        fix(-73.9, 40.7);
        waitFor(() -> home.restApi.getLongitude() == -73.9);
        settle(300);
        // The pause gives a report time to arrive before asserting that none did.
        assertTrue(server.positionsOf(101).isEmpty());

        fix(116.4, 39.9);
        waitFor(() -> !server.positionsOf(101).isEmpty());
        JSONObject report = server.positionsOf(101).get(0);
        assertEquals(116.4, report.getDoubleValue("longitude"), 1e-9);
        assertEquals(39.9, report.getDoubleValue("latitude"), 1e-9);
        // Waybill 101 with status "50" gets the report, while 102 with status "70" gets none.
        assertTrue(server.positionsOf(102).isEmpty());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // The home schedules a repeating alarm every 300 s; firing it with a new last-known
        // location must move the session's longitude to 117.25.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(300 * 1000L, alarm.interval);
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLongitude(117.25);
        later.setLatitude(39.12);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, later);
        // PendingIntent.send can throw the checked CanceledException, which is rethrown as a test
        // failure.
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(() -> home.restApi.getLongitude() == 117.25);

        // Closing the screen ends its 2 s check.
        java.lang.reflect.Field check = JhDriverHomeActivity.class.getDeclaredField("runnable");
        // The private runnable field is read through reflection to check that the handler no
        // longer holds it after destroy.
        check.setAccessible(true);
        destroy(home);
        assertFalse(home.getHandler().hasCallbacks((Runnable) check.get(home)));
    }

    private static DriverWaybillItem item(String shipmentNo) {
        DriverWaybillItem item = new DriverWaybillItem();
        item.setShipmentNo(shipmentNo);
        item.setVehicleNo("津A12345");
        item.setDriverName("王五");
        return item;
    }

    /**
     * Keeps, in arrival order, only the server's platform outcomes for one shipment number.
     */
    private List<JSONObject> outcomes(String shipmentNo) {
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject outcome : server.platformOutcomes()) {
            if (shipmentNo.equals(outcome.getString("shipmentNo"))) {
                found.add(outcome);
            }
        }
        return found;
    }

    @Test
    public void waybillsAreReportedToTheNationalPlatform() {
        server.addAccount(PHONE, "secret1", "王五");
        server.addWaybill(PHONE, waybill(201, "50", TJ));
        JhDriverHomeActivity home = logInToHome(PHONE);
        // Waybill 201 with status "50" is loaded into the home's order list as shipping note
        // YD201.
        waitFor(() -> home.isInit() && home.getOrderListDetail().size() == 1);
        assertEquals("YD201", home.getOrderListDetail().get(0).shippingNoteNumber);

        // Event type 2 starts a note: the test expects one start outcome with isSucceed "1", one
        // send and the STARTED state.
        EventBus.getDefault().post(new PlatformAddOrDeleteEvent(2, item("YD202")));
        waitFor(() -> outcomes("YD202").size() == 1 && LocationOpenApi.sendsOf("YD202") == 1);
        settle(200);
        assertEquals(LocationOpenApi.STARTED, LocationOpenApi.stateOf("YD202"));
        assertEquals("start", outcomes("YD202").get(0).getString("startOrStop"));
        assertEquals("1", outcomes("YD202").get(0).getString("isSucceed"));

        // A fix within 14 minutes of the last send sends nothing; one later sends every note.
        fix(116.4, 39.9);
        settle(300);
        assertEquals(1, LocationOpenApi.sendsOf("YD202"));
        assertEquals(0, LocationOpenApi.sendsOf("YD201"));
        // Setting the stored send time 15 minutes back puts the last send one minute past that
        // window, so the next fix sends for YD201 as well as YD202.
        SpUtil.setSendTime(System.currentTimeMillis() - 15 * 60 * 1000L);
        fix(116.41, 39.91);
        waitFor(() -> LocationOpenApi.sendsOf("YD202") >= 2 && LocationOpenApi.sendsOf("YD201") >= 1);

        settle(200);
        // Outcomes accumulate, so the count before the stop is taken and the stop must be the next
        // entry.
        int before = outcomes("YD202").size();
        // Event type 1 stops the note.
        EventBus.getDefault().post(new PlatformAddOrDeleteEvent(1, item("YD202")));
        waitFor(() -> outcomes("YD202").size() == before + 1);
        assertEquals(LocationOpenApi.STOPPED, LocationOpenApi.stateOf("YD202"));
        assertEquals("stop", outcomes("YD202").get(before).getString("startOrStop"));

        // Stopping a note that was never started fails, and the failure goes to the server.
        EventBus.getDefault().post(new PlatformAddOrDeleteEvent(1, item("YD203")));
        waitFor(() -> outcomes("YD203").size() == 1);
        assertEquals("-1", outcomes("YD203").get(0).getString("isSucceed"));
        // The failed stop leaves no state for YD203.
        assertNull(LocationOpenApi.stateOf("YD203"));
    }

    @Test
    public void pausedWaybillsArePausedAndRestartedOnLaunch() {
        server.addAccount(PHONE, "secret1", "王五");
        JSONObject running = waybill(301, "50", TJ);
        server.addWaybill(PHONE, running);
        JhDriverHomeActivity first = logInToHome(PHONE);
        waitFor(first::isInit);
        EventBus.getDefault().post(new PlatformAddOrDeleteEvent(2, item("YD301")));
        waitFor(() -> LocationOpenApi.STARTED.equals(LocationOpenApi.stateOf("YD301")));

        // Marking the server's waybill with pauseStatus 1 and launching the home again must pause
        // the note and set the server's pauseStatus to 2.
        running.put("pauseStatus", 1);
        logInToHome(PHONE);
        waitFor(() -> server.waybill(301).getIntValue("pauseStatus") == 2);
        assertEquals(LocationOpenApi.PAUSED, LocationOpenApi.stateOf("YD301"));
        // Ten seconds after launch the paused waybill is restarted.
        waitFor(() -> server.waybill(301).getIntValue("pauseStatus") == 0);
        assertEquals(LocationOpenApi.STARTED, LocationOpenApi.stateOf("YD301"));
    }

    /**
     * Catches the arrival event while this test object is registered on EventBus; income stays
     * null until a fence entry posts one.
     */
    @Subscribe
    public void onIncome(GeoWaybillIncomeEvent event) {
        income = event;
    }

    @Test
    public void enteringAFenceMarksTheWaybillArrived() {
        server.addAccount(PHONE, "secret1", "王五");
        server.addWaybill(PHONE, waybill(401, "50", "其他客户"));
        JhDriverHomeActivity home = logInToHome(PHONE);
        // Adds a fence of radius "500" around the destination (117.3, 31.8), reacting to both
        // entry and exit.
        home.amapFence("117.3", "31.8", "500", "401|1", GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT);
        EventBus.getDefault().register(this);
        try {
            // The fix at the origin lies outside the fence and must post nothing; the fix at
            // (117.301, 31.801) is inside and moves waybill 401 to status "60".
            fix(117.2, 39.1);
            settle(200);
            assertNull(income);
            fix(117.301, 31.801);
            waitFor(() -> "60".equals(server.waybill(401).getString("shipmentStatus")));
            waitFor(() -> income != null);
        } finally {
            // Unregistering in finally keeps this object from receiving events in later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
