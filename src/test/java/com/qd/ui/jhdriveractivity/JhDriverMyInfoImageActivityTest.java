/*
 * Robolectric tests of the ID-card information screens. openInfo logs in and waits until restApi
 * holds the account's certification status. It then starts JhDriverMyInfoImageActivity and waits
 * for its content. The first test shows certified information whose qualification row and auth
 * flag depend on driverType. The second uploads front and back ID photos on the Bak screen and
 * reads the recognised fields.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qd.jhtmsdriver.R;
import com.qd.server.BackendServer;
import com.qd.test.AppTestSupport;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JhDriverMyInfoImageActivityTest extends AppTestSupport {
    private static final String PHONE = "12700000001";

    /** Logs in with the driver's certification and opens the ID-card information. */
    private JhDriverMyInfoImageActivity openInfo(BackendServer.Account account) {
        JhDriverHomeActivity home = logInToHome(account.phone);
        // The screen is started only after restApi holds the account's appStatus.
        waitFor(() -> account.appStatus.equals(home.restApi.getAppStatus()));
        JhDriverMyInfoImageActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), JhDriverMyInfoImageActivity.class));
        MultipleStatusView frame = screen.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        return screen;
    }

    @Test
    public void certifiedInformationIsLockedUnlessTheServerAllowsChanges() {
        BackendServer.Account account = server.addAccount(PHONE, "secret1", "王五");
        account.idcard = "120101199001011234";
        // A certified driver with driverType 1 sees the llCyzgz row, and submit leads to
        // JhDriverMyInfoActivity with auth true.
        account.appStatus = "认证通过";
        account.driverType = "1";
        JhDriverMyInfoImageActivity locked = openInfo(account);
        assertEquals("120101199001011234", ((TextView) locked.findViewById(R.id.id_number_tv)).getText().toString());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.llCyzgz).getVisibility());
        locked.findViewById(R.id.submit_tv).performClick();
        Intent next = nextStarted(locked);
        assertEquals(JhDriverMyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("auth", false));

        // The driverType change on the server takes effect on a new screen: the row is hidden and
        // submit passes auth false.
        account.driverType = "0";
        JhDriverMyInfoImageActivity open = start(new Intent(RuntimeEnvironment.getApplication(), JhDriverMyInfoImageActivity.class));
        waitFor(() -> open.findViewById(R.id.llCyzgz).getVisibility() == View.GONE);
        open.findViewById(R.id.submit_tv).performClick();
        assertFalse(nextStarted(open).getBooleanExtra("auth", false));
    }

    @Test
    public void idCardPhotosAreUploadedAndRead() {
        logInToHome(PHONE);
        // The Bak screen's front slot is tapped and answered by pickPicture directly, with no
        // popup step.
        JhDriverMyInfoImageActivityBak screen = start(new Intent(RuntimeEnvironment.getApplication(), JhDriverMyInfoImageActivityBak.class));
        screen.findViewById(R.id.id_front_image).performClick();
        pickPicture(screen, cardPhoto("front.jpg", "{\"name\":\"王五\",\"num\":\"120101199001011234\"}"));
        waitFor(() -> screen.getIdFrontInfo() != null);
        // The recognised front fields are kept in getIdFrontInfo, and the back fields in
        // getIdBackInfo.
        assertEquals("120101199001011234", screen.getIdFrontInfo().num);

        settle(1100); // the picture picker ignores a second opening within a second
        screen.findViewById(R.id.id_back_image).performClick();
        pickPicture(screen, cardPhoto("back.jpg", "{\"issue\":\"天津市公安局\",\"end_date\":\"20300101\"}"));
        waitFor(() -> screen.getIdBackInfo() != null);
        assertEquals("天津市公安局", screen.getIdBackInfo().issue);
        // Both photos are read through the server's phraseIdCard call.
        assertTrue(server.calls().contains("phraseIdCard"));
    }
}
