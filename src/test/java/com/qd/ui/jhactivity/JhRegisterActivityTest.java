/*
 * Exercises the registration screen, reached through the login screen's register link by starting
 * the intent that link fired. The tests cover the phone format check before a code request, and
 * the disabled button with its 60-second countdown. They also cover the protocol checkbox gate and
 * a registration that logs in and remembers the account without a password. A server refusal and
 * the protocol link round trip, which ticks the box on agreement, complete the set.
 */
package com.qd.ui.jhactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qd.jhtmsdriver.R;
import com.qd.test.AppTestSupport;
import com.qd.ui.ProtocolActivity;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JhRegisterActivityTest extends AppTestSupport {
    /**
     * One phone number for every test, so requestCode and codeSentTo refer to the same account.
     */
    private static final String PHONE = "13900000001";

    /**
     * Going through the login screen's link also proves that navigation works, since the register
     * screen is started from the intent that link produced.
     */
    private JhRegisterActivity openRegister() {
        JhLoginActivity login = start(launchIntent());
        login.findViewById(R.id.tv_register).performClick();
        return start(nextStarted(login));
    }

    private static void type(JhRegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until the server has recorded a code for PHONE and the button text starts with "60s",
     * so later steps can read the code back from the server.
     */
    private void requestCode(JhRegisterActivity register) {
        type(register, R.id.input_phone, PHONE);
        register.findViewById(R.id.tv_get_pw).performClick();
        waitFor(() -> server.codeSentTo(PHONE) != null
                && ((TextView) register.findViewById(R.id.tv_get_pw)).getText().toString().startsWith("60s"));
    }

    @Test
    public void getCodeChecksThePhoneThenAsksTheServerAndCountsDown() {
        JhRegisterActivity register = openRegister();
        // A five-digit number fails the format check and the toast is read immediately, before
        // requestCode types a valid number.
        type(register, R.id.input_phone, "12345");
        register.findViewById(R.id.tv_get_pw).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        requestCode(register);
        // The button stays disabled while the countdown runs.
        assertFalse(register.findViewById(R.id.tv_get_pw).isEnabled());
    }

    @Test
    public void registersWithTheCodeSavesTheAccountAndOpensTheHome() {
        JhRegisterActivity register = openRegister();
        requestCode(register);
        type(register, R.id.et_pw1, "abc123");
        type(register, R.id.input_code, server.codeSentTo(PHONE));
        register.findViewById(R.id.bt_register).performClick();
        // Even with a valid code and password, an unticked protocol box gives only the not-agreed
        // toast and starts nothing.
        assertEquals("未同意卡满行-平台注册服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_read_protocol)).setChecked(true);
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(JhDriverHomeActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
        assertTrue(user.getBoolean("rememberPwd", false));
        assertEquals(PHONE, user.getString("account", ""));
        assertFalse(user.contains("password"));
        assertTrue(register.restApi.isLogin());
    }

    @Test
    public void aServerRefusalShowsItsMessage() {
        JhRegisterActivity register = openRegister();
        requestCode(register);
        type(register, R.id.et_pw1, "abc123");
        // Any code other than the one sent makes the server refuse; if the sent code happens to be
        // 000000 the test types 111111, otherwise 000000.
        type(register, R.id.input_code, "000000".equals(server.codeSentTo(PHONE)) ? "111111" : "000000");
        ((CheckBox) register.findViewById(R.id.cb_read_protocol)).setChecked(true);
        register.findViewById(R.id.bt_register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void theProtocolLinkOpensTheProtocolWhoseAgreementChecksTheBox() {
        JhRegisterActivity register = openRegister();
        TextView links = register.findViewById(R.id.tv_read_protocol);
        // The protocol link is a ClickableSpan inside the text, so it is found by span type over
        // the whole text and the first one is clicked directly.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        spans[0].onClick(links);
        Intent protocol = nextStarted(register);
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertTrue(protocol.getBooleanExtra("privacy", false));
        // The protocol page is built from the very intent the span fired, and tapping agree there
        // must tick the register screen's checkbox.
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
        page.findViewById(R.id.agree_bt).performClick();
        assertTrue(((CheckBox) register.findViewById(R.id.cb_read_protocol)).isChecked());
        // login_tv leads back to the login screen.
        register.findViewById(R.id.login_tv).performClick();
        assertEquals(JhLoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
    }
}
