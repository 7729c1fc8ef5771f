/*
 * Robolectric tests of the bank-card screen, driven through the real login and home flow against
 * the shared `server` from AppTestSupport. openBank seeds two banks and an account with an ID
 * number. It then opens the my-information tab, taps the bank row and waits for the status layout
 * to show content. The tests cover picking a bank from the search sheet, the submit checks, saving
 * and reloading a card, and filling fields from recognised photos. A preview mode locks a payee's
 * fields and submits with its id. Config.UPDATEACCOUNT is a static flag that one test sets and
 * that is reset after each test.
 */
package com.qd.ui.jhdriveractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.qd.jhtmsdriver.R;
import com.qd.test.AppTestSupport;
import com.qd.ui.data.Config;
import com.qd.ui.data.PreviewBankInfo;
import com.qd.ui.jhdriverfragment.JhDriverMyInformationFragment;
import com.qd.viewlibrary.DriverTabBar;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JhBankActivityTest extends AppTestSupport {
    /**
     * Every account in this class logs in with this phone, and the later `server.account(PHONE)`
     * lookups read back what the screen stored.
     */
    private static final String PHONE = "13300000001";

    @After
    public void resetConfig() {
        // Config.UPDATEACCOUNT is static, so without this reset the preview test's true value
        // would carry into later tests in the same run.
        Config.UPDATEACCOUNT = false;
    }

    /** Opens 银行卡维护 from the my-information tab. */
    private JhBankActivity openBank() {
        // The ids seeded here matter: the saved card is later checked for bankID 2, the id of the
        // second bank.
        server.addBank(1, "中国银行");
        server.addBank(2, "招商银行");
        server.addAccount(PHONE, "secret1", "王五").idcard = "120101199001011234";
        // Tab index 4 is the my-information tab; idling the main looper commits the fragment
        // transaction so the fragment's view exists before its bank row is clicked.
        JhDriverHomeActivity home = logInToHome(PHONE);
        ((DriverTabBar) home.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JhDriverMyInformationFragment) {
                fragment.getView().findViewById(R.id.bank_rl).performClick();
            }
        }
        // The bank row's click only requests the screen by intent; start launches it, and the wait
        // holds until loading ends and the status view shows content, so callers see filled
        // fields.
        JhBankActivity bank = start(nextStarted(home));
        MultipleStatusView frame = bank.findViewById(R.id.frame_root);
        waitFor(() -> frame.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        return bank;
    }

    /**
     * Converts the view's CharSequence to a String so assertEquals compares plain text.
     */
    private static String text(JhBankActivity bank, int id) {
        return ((TextView) bank.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardIsPickedCheckedSavedAndReloaded() {
        JhBankActivity bank = openBank();
        // The name and ID number come from the account seeded in openBank.
        assertEquals("王五", text(bank, R.id.name_et));
        assertEquals("120101199001011234", text(bank, R.id.id_number_et));

        // Tapping the bank field opens a dialog sheet; its root view is reached through the result
        // list so the sheet's other controls can be looked up from it.
        bank.findViewById(R.id.bank_name_rd_et).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.search_result_lv).getRootView();
        ListView list = sheet.findViewById(R.id.search_result_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Saving with nothing selected is refused with a toast and leaves the sheet open.
        sheet.findViewById(R.id.search_save_ll).performClick();
        assertEquals("请选择一个银行", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.truck_no_et)).setText("招商");
        // Typing 招商 into the search box narrows the two banks to one, and clicking that row
        // selects it before the save.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        sheet.findViewById(R.id.search_save_ll).performClick();
        assertEquals("招商银行", text(bank, R.id.bank_name_rd_et));

        // An empty card number blocks submit with a toast.
        bank.findViewById(R.id.submit_ll).performClick();
        assertEquals("银行卡号为空不能提交", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.back_no_et)).setText("6225880000000001");
        ((EditText) bank.findViewById(R.id.bank_name_rd_et)).setText("花旗银行");
        // submitData is called directly after a bank name the server doesn't list is typed in, and
        // the screen answers with the unsupported-bank toast.
        bank.submitData();
        assertEquals("我司不支持该银行支付,请更换其他银行卡", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.bank_name_rd_et)).setText("招商银行");
        bank.submitData();
        // The save is asynchronous, so the test waits until the account holds a card.
        waitFor(() -> server.account(PHONE).card != null);
        JSONObject card = server.account(PHONE).card;
        assertEquals("6225880000000001", card.getString("accountNo"));
        // The typed name is mapped back to its seeded id: 招商银行 was added as bank 2.
        assertEquals(2, card.getIntValue("bankID"));
        // Outside preview mode no accountID is sent; the preview test checks the opposite case.
        assertFalse(card.containsKey("accountID"));
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new screen loads the stored card from the server, which shows the save round-trips.
        JhBankActivity again = start(new Intent(bank, JhBankActivity.class));
        waitFor(() -> "6225880000000001".equals(text(again, R.id.back_no_et)));
        assertEquals("招商银行", text(again, R.id.bank_name_rd_et));
    }

    @Test
    public void cardAndIdPhotosAreUploadedShownAndRecognised() {
        JhBankActivity bank = openBank();
        // The front-ID slot opens a popup whose album entry starts the picture picker; pickPicture
        // answers it with a photo built by cardPhoto from the given JSON.
        bank.findViewById(R.id.id_front_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        pickPicture(bank, cardPhoto("front.jpg", "{\"name\":\"赵六\",\"num\":\"340101198805052222\",\"address\":\"合肥市蜀山区\"}"));
        // The recognised name, number and address replace the values filled from the account, and
        // the selected-image view becomes visible.
        waitFor(() -> "赵六".equals(text(bank, R.id.name_et)));
        assertEquals("340101198805052222", text(bank, R.id.id_number_et));
        assertEquals("合肥市蜀山区", text(bank, R.id.id_address));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.id_front_select_image_bank).getVisibility());

        settle(1100); // the picture picker ignores a second opening within a second
        // The bank-card slot fills the card number and the bank name in the same way.
        bank.findViewById(R.id.scan_bank).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        pickPicture(bank, cardPhoto("card.jpg", "{\"cardNumber\":\"6214830000000002\",\"bankName\":\"中国银行\"}"));
        waitFor(() -> "6214830000000002".equals(text(bank, R.id.back_no_et)));
        assertEquals("中国银行", text(bank, R.id.bank_name_rd_et));
    }

    @Test
    public void aPayeeIsPreviewedLockedAndSubmittedWithItsAccountId() {
        // The flag is set for this test only and is reset by resetConfig afterwards.
        Config.UPDATEACCOUNT = true;
        logInToHome(PHONE);
        server.addBank(1, "中国银行");
        PreviewBankInfo payee = new PreviewBankInfo();
        payee.bankId = 7;
        payee.bankNumber = "6217000000000003";
        payee.userName = "孙七";
        payee.bankIDcard = "110101197001011111";
        payee.bankName = "中国银行";
        payee.idPic1 = "https://files?path=front7.jpg";
        // The payee is passed as the previewBankInfo extra with isPreview true; openBank isn't
        // used here, so only one bank is seeded.
        JhBankActivity bank = start(new Intent(RuntimeEnvironment.getApplication(), JhBankActivity.class)
                .putExtra("isPreview", true).putExtra("previewBankInfo", payee));
        waitFor(() -> "6217000000000003".equals(text(bank, R.id.back_no_et)));
        // In preview the card number, name and bank fields are disabled, while the phone field
        // stays editable.
        assertFalse(bank.findViewById(R.id.back_no_et).isEnabled());
        assertFalse(bank.findViewById(R.id.name_et).isEnabled());
        assertFalse(bank.findViewById(R.id.bank_name_rd_et).isEnabled());
        assertTrue(bank.findViewById(R.id.phone_et).isEnabled());
        assertEquals(View.VISIBLE, bank.findViewById(R.id.id_front_select_image_bank).getVisibility());
        // The front photo is loaded from the payee's idPic1 URL, which is recorded under the
        // glide_url tag.
        assertTrue(((String) bank.findViewById(R.id.id_front_select_image_bank).getTag(R.id.glide_url)).endsWith("front7.jpg"));
        bank.submitData();
        waitFor(() -> server.account(PHONE).card != null);
        // The payee's bankId 7 is submitted as accountID, and its photo URL is passed through
        // unchanged.
        assertEquals("7", server.account(PHONE).card.getString("accountID"));
        assertEquals("https://files?path=front7.jpg", server.account(PHONE).card.getString("idPic1"));
    }
}
