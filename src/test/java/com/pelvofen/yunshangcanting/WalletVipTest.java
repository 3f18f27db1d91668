/*
 * Drives the wallet, top-up, membership, about and join screens reached from the mine tab, and
 * checks what the server recorded. Each payment goes through PayTypeActivity via choosePayType,
 * which hands the chosen type back to the calling screen. The paying button is pressed once to ask
 * for a type and again to start paying. Alipay payments end in a failure toast, while WeChat ones
 * only reach the point of starting payment. Neither route changes the stored balance.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.pelvofen.yunshangcanting.activity.AboutActivity;
import com.pelvofen.yunshangcanting.activity.ChargeActivity;
import com.pelvofen.yunshangcanting.activity.JoinActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.activity.PayTypeActivity;
import com.pelvofen.yunshangcanting.activity.VIPActivity;
import com.pelvofen.yunshangcanting.activity.WalletActivity;
import com.pelvofen.yunshangcanting.customViews.FlexRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class WalletVipTest extends AppTestSupport {

    /** Answers the screen's pay type request with the given choice; 余额 must not be offered. */
    static void choosePayType(Activity activity, int button) {
        PayTypeActivity payType = next(activity, PayTypeActivity.class);
        assertEquals(View.GONE, payType.findViewById(R.id.rbo_balance).getVisibility());
        click(payType, button);
        // Choosing a button does not close the screen by itself. The title's back arrow closes it,
        // and returnResult then passes the finished screen's result back to the caller.
        click(payType, R.id.img_title_left);
        returnResult(activity, payType);
    }

    /**
     * Keeps the server's order, which puts the newest last, so index 0 is the oldest order of that
     * kind.
     */
    static List<JsonObject> orders(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : server.orders()) {
            if (order.get("kind").getAsString().equals(kind)) list.add(order);
        }
        return list;
    }

    @Test
    public void walletShowsTheBalanceAndTopUpsGoToTheUnpaidStandIns() {
        MainActivity main = ProfileTest.mineTab();
        // The mine tab shows whole yuan. The customer's 5000 fen, divided by 100 in getBalance,
        // shows as 50 元.
        waitFor("balance", () -> text(main, R.id.txt_mine_balance).equals("50 元"));
        click(main, R.id.re_mine_wallet);
        WalletActivity wallet = next(main, WalletActivity.class);
        assertEquals("50", text(wallet, R.id.txt_wallet_balance));

        click(wallet, R.id.btn_recharge);
        ChargeActivity charge = next(wallet, ChargeActivity.class);
        AccountTest.type(charge, R.id.edit_num, "20");
        // With no pay type chosen yet, this first press only opens the pay-type screen. The press
        // after choosePayType starts the payment.
        click(charge, R.id.btn_charge);
        choosePayType(charge, R.id.rbo_alipay);
        click(charge, R.id.btn_charge);
        // PayTask.payV2 only ever returns resultStatus 4000, so the Alipay route is expected to
        // end in 支付失败.
        waitForToast("支付失败");
        assertEquals(1, orders("charge").size());
        // Amounts are kept in fen, so the 20 yuan typed is recorded as 2000.
        assertEquals(2000, orders("charge").get(0).get("amount").getAsInt());

        // A newly built ChargeActivity starts with no pay type chosen, so its first press again
        // opens the pay-type screen.
        ChargeActivity wxCharge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        AccountTest.type(wxCharge, R.id.edit_num, "5");
        click(wxCharge, R.id.btn_charge);
        choosePayType(wxCharge, R.id.rbo_wx);
        click(wxCharge, R.id.btn_charge);
        // WXAPIFactory's sendReq returns false for anything but a sign-in request, so nothing is
        // paid. The balance checked below is still 5000 fen, the 50 yuan shown at the start.
        waitForToast("准备进入支付");
        assertEquals(5000, server.customer("13800000000").get("balance").getAsInt());
    }

    @Test
    public void membershipPrivilegesFlowInRowsAndTheCheckedOneIsOrdered() {
        MainActivity main = ProfileTest.mineTab();
        click(main, R.id.re_mine_vip);
        VIPActivity vip = next(main, VIPActivity.class);
        FlexRadioGroup privileges = (FlexRadioGroup) vip.findViewById(R.id.radiogroup_vip);
        // The privileges are filled after the server's reply arrives, so the test waits until all
        // four are present. The first one starts out checked.
        waitFor("privileges", () -> privileges.getChildCount() == 4);
        assertEquals("白银会员", ((RadioButton) privileges.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) privileges.getChildAt(0)).isChecked());
        // Child positions are set only by a layout pass. A positive top on the fourth child shows
        // that layout has run.
        waitFor("laid out", () -> privileges.getChildAt(3).getTop() > 0);
        // FlexRadioGroup wraps its buttons into rows. The first two share a top edge, and the
        // third starts below the second's bottom, which puts it on a new row.
        assertEquals(privileges.getChildAt(0).getTop(), privileges.getChildAt(1).getTop());
        assertTrue(privileges.getChildAt(2).getTop() > privileges.getChildAt(1).getBottom());
        ImageView banner = (ImageView) ((android.view.ViewGroup) vip.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is the ImageView its loader fills. The test waits until
        // ShoppingTest.served accepts the drawable placed there.
        waitFor("meal banner", () -> ShoppingTest.served(banner.getDrawable()));

        click(vip, R.id.btn_applyForVIP);
        choosePayType(vip, R.id.rbo_alipay);
        // The third privilege is checked only after the pay type is chosen. The order below must
        // carry v3, so the privilege checked at the moment of paying is the one sent.
        privileges.getChildAt(2).performClick();
        click(vip, R.id.btn_applyForVIP);
        waitForToast("支付失败");
        assertEquals("v3", orders("member").get(0).get("marketId").getAsString());

        // A fresh VIPActivity keeps the first privilege checked. Its WeChat order is therefore for
        // v1 and becomes the second member order, at index 1.
        VIPActivity wxVip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        waitFor("privileges", () -> ((FlexRadioGroup) wxVip.findViewById(R.id.radiogroup_vip)).getChildCount() == 4);
        click(wxVip, R.id.btn_applyForVIP);
        choosePayType(wxVip, R.id.rbo_wx);
        click(wxVip, R.id.btn_applyForVIP);
        waitForToast("正常调起支付");
        assertEquals("v1", orders("member").get(1).get("marketId").getAsString());
    }

    @Test
    public void aboutAndJoinOpenFromTheMineTabAndCloseFromTheBackArrow() {
        MainActivity main = ProfileTest.mineTab();
        click(main, R.id.re_mine_about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.txt_title_middle));
        click(about, R.id.img_title_left);
        // The back arrow must finish the screen, which returns the user to the mine tab.
        assertTrue(about.isFinishing());
        click(main, R.id.re_mine_join);
        JoinActivity join = next(main, JoinActivity.class);
        assertEquals("加盟合作", text(join, R.id.txt_title_middle));
        click(join, R.id.img_title_left);
        assertTrue(join.isFinishing());
    }
}
