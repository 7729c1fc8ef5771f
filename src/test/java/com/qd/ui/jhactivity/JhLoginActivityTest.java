/*
 * Drives the login screen under Robolectric against the test backend. Each test registers an
 * account on the server, types credentials into a freshly launched activity and taps login. It
 * then checks the started intent, the REST session and the "User" shared preferences. The last
 * test seeds those preferences before launch to check prefilling and the register link.
 */
package com.qd.ui.jhactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.qd.jhtmsdriver.R;
import com.qd.test.AppTestSupport;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JhLoginActivityTest extends AppTestSupport {

    /**
     * Returns the activity right after the tap, so callers either read the next started intent or
     * wait for a toast.
     */
    private JhLoginActivity startLogin(String phone, String password) {
        JhLoginActivity login = start(launchIntent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void logsInAndOpensTheDriverHome() {
        server.addAccount("13800000001", "secret1", "张三");
        JhLoginActivity login = startLogin("13800000001", "secret1");
        Intent home = nextStarted(login);
        assertEquals(JhDriverHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(login.restApi.isLogin());
        assertEquals("张三", login.restApi.getName());
        // The "User" preferences must hold the account after login but no password entry.
        android.content.SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
        assertEquals("13800000001", user.getString("account", ""));
        assertTrue(!user.contains("password"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        server.addAccount("13800000002", "secret1", "李四");
        JhLoginActivity login = startLogin("13800000002", "wrong1");
        // The toast carries the server's refusal text, so the test waits for it instead of reading
        // it at once; the screen must stay open.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void prefillsTheRememberedAccountAndOpensRegister() {
        // Seeding rememberPwd with a stored password before launch checks that only the account is
        // prefilled and the password field stays empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putBoolean("rememberPwd", true).putString("account", "13800000003").putString("password", "pw1234").apply();
        JhLoginActivity login = start(launchIntent());
        assertEquals("13800000003", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(JhRegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
