/*
 * Robolectric tests of the main driver home. One test checks that each of the five tab-bar entries
 * shows exactly one fragment; another checks that a session the server has ended sends the user
 * back to the login screen. shownFragments idles the main looper and then collects the classes of
 * added, unhidden fragments. The tab test compares that list with a one-element list after each
 * click.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.qd.jhtmsdriver.R;
import com.qd.test.AppTestSupport;
import com.qd.ui.jhactivity.JhLoginActivity;
import com.qd.ui.jhdriverfragment.JhDriverCargoSupplyFragment;
import com.qd.ui.jhdriverfragment.JhDriverHomePageFragment;
import com.qd.ui.jhdriverfragment.JhDriverMyInformationFragment;
import com.qd.ui.jhdriverfragment.JhDriverWaybillFragment;
import com.qd.ui.jhfragment.JhAccountFragment;
import com.qd.viewlibrary.DriverTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JhDriverHomeActivityTest extends AppTestSupport {

    private static List<Class<?>> shownFragments(JhDriverHomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void theFiveTabsShowTheirFragments() {
        JhDriverHomeActivity home = logInToHome("13700000001");
        DriverTabBar bar = home.findViewById(R.id.tab_bar);
        // Right after login, only the home page fragment is shown.
        assertEquals(List.of(JhDriverHomePageFragment.class), shownFragments(home));
        Class<?>[] expected = {JhDriverHomePageFragment.class, JhDriverCargoSupplyFragment.class,
                JhDriverWaybillFragment.class, JhAccountFragment.class, JhDriverMyInformationFragment.class};
        // The tabs are clicked from last to first, so each click changes the shown fragment and
        // the loop ends by switching back to index 0.
        for (int i = expected.length - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            assertEquals(List.of(expected[i]), shownFragments(home));
        }
    }

    @Test
    public void anEndedSessionReturnsToTheLoginScreen() throws InterruptedException {
        JhDriverHomeActivity home = logInToHome("13700000001");
        // After endSessions, getAppInfo runs on a separate thread and is joined, so its reply is
        // already back before the tab click.
        server.endSessions();
        Thread call = new Thread(() -> home.restApi.getAppInfo(new HashMap<>()));
        call.start();
        call.join();
        // The session ends on the main thread: a tap on 我的 before then still refreshes the tab.
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        // The login intent carries FLAG_ACTIVITY_CLEAR_TASK, the home is finishing, and
        // rememberPwd in the User preferences is now false.
        Intent login = nextStarted(home);
        assertEquals(JhLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE)
                .getBoolean("rememberPwd", true));
    }
}
