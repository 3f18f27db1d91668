/*
 * Follows an order from cart to server under Robolectric. A dish is checked out into
 * ConfirmOrderActivity, and an address, remark and pay type are chosen through child screens. The
 * order is then paid from the balance or refused, and the order lists and detail screen are worked
 * from the mine tab. Each child screen is built from the intent its parent started, and its result
 * is handed back with returnResult. Assertions read the server's stored orders and customers,
 * where amounts are in fen; the screens show yuan.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvofen.yunshangcanting.activity.AddListActivity;
import com.pelvofen.yunshangcanting.activity.ConfirmOrderActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.activity.OrderDetailActivity;
import com.pelvofen.yunshangcanting.activity.OrderListActivity;
import com.pelvofen.yunshangcanting.activity.PayTypeActivity;
import com.pelvofen.yunshangcanting.activity.RemarkActivity;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class OrderTest extends AppTestSupport {

    /** Home tab with one 红烧肉盖饭 in the cart, checked out into the confirm screen. */
    static ConfirmOrderActivity checkOutOneDish() {
        // Uses startHome so both home loads finish before row 0 is tapped. The cart dialog's pay
        // button then starts the confirm screen.
        MainActivity main = HomeTest.startHome();
        ShoppingTest.dishRow(main, 0).findViewById(R.id.img_shoppingCar_add).performClick();
        click(main, R.id.relative_shoppingCar_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shoppingCar_pay).performClick();
        return next(main, ConfirmOrderActivity.class);
    }

    static void choosePayType(ConfirmOrderActivity confirm, int button) {
        click(confirm, R.id.relative_zhifu);
        PayTypeActivity payType = next(confirm, PayTypeActivity.class);
        click(payType, button);
        // The title's back button closes the pay-type screen, whose result returnResult then gives
        // to confirm.
        click(payType, R.id.img_title_left);
        returnResult(confirm, payType);
    }

    static void pickAddress(ConfirmOrderActivity confirm, int position) {
        click(confirm, R.id.img_change_address);
        AddListActivity addresses = next(confirm, AddListActivity.class);
        ListView list = (ListView) addresses.findViewById(R.id.list_address);
        // The seed customer has two addresses, and position follows their list order.
        waitFor("addresses", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, position, position);
        returnResult(confirm, addresses);
    }

    /** Makes the seed customer's first address the default, as AddListActivity stores it. */
    static void setDefaultAddress() {
        HashMap<String, Object> home = new HashMap<>();
        // Copies seven fields as strings from the server's first address into the map shape the
        // app keeps as its default.
        for (String key : new String[]{"id", "name", "doorNo", "linkPerson", "tel", "sex", "defaultaddr"}) {
            home.put(key, server.addresses().get(0).get(key).getAsString());
        }
        UserManager.setDefaultAddress(home);
    }

    static JsonObject lastOrder() {
        // Throws an IndexOutOfBoundsException when the server holds no orders.
        return server.orders().get(server.orders().size() - 1);
    }

    @Test
    public void confirmOrderTakesAddressRemarkAndPayTypeThenPaysFromTheBalance() {
        loginSeedCustomer();
        setDefaultAddress();
        ConfirmOrderActivity confirm = checkOutOneDish();
        // The default address shows as the school name, two spaces, then the door number.
        assertEquals("长春第一中学  3号宿舍楼201", text(confirm, R.id.txt_address_place));
        // 18.0 is the 15.00 dish plus a 1.00 meal box and 2.00 delivery.
        assertEquals("18.0", text(confirm, R.id.txt_order_payPrice));
        click(confirm, R.id.btn_pay);
        assertEquals("请先选择支付方式", lastToast());

        // Address 1 replaces the default for this order and is the one the server receives.
        pickAddress(confirm, 1);
        assertEquals("长春第一中学  教学楼A座305", text(confirm, R.id.txt_address_place));

        click(confirm, R.id.relative_beizhu);
        RemarkActivity remark = next(confirm, RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.edit_remark)).setText("少放辣");
        click(remark, R.id.btn_enter);
        returnResult(confirm, remark);
        assertEquals("少放辣", text(confirm, R.id.txt_beizhu));

        choosePayType(confirm, R.id.rbo_balance);
        assertEquals("余额", text(confirm, R.id.txt_zhifu));
        click(confirm, R.id.btn_pay);
        waitForToast("支付成功");
        JsonObject order = lastOrder();
        // The paid order has status 2, and the remark is stored on its shop entry.
        assertEquals("2", order.get("status").getAsString());
        assertEquals("教学楼A座305", order.get("address").getAsString());
        assertEquals("少放辣", order.getAsJsonArray("shopList").get(0).getAsJsonObject().get("remarks").getAsString());
        // The balance is in fen: 5000 less the 1800 paid.
        assertEquals(5000 - 1800, server.customer("13800000000").get("balance").getAsInt());
    }

    @Test
    public void theDefaultAddressIsSentAndACheckoutLeavesTheCartsPricesAsTheyWere() {
        loginSeedCustomer();
        setDefaultAddress();
        ConfirmOrderActivity confirm = checkOutOneDish();
        choosePayType(confirm, R.id.rbo_balance);
        click(confirm, R.id.btn_pay);
        waitForToast("支付成功");
        // With no address picked, the default's door number and contact person go with the order.
        assertEquals("3号宿舍楼201", lastOrder().get("address").getAsString());
        assertEquals("张三", lastOrder().get("linkPerson").getAsString());

        // paying leaves the 红烧肉盖饭 in the cart; 牛肉拉面 comes from another shop
        MainActivity main = launched.get();
        ShoppingTest.dishRow(main, 2).findViewById(R.id.img_shoppingCar_add).performClick();
        click(main, R.id.relative_shoppingCar_btn);
        // 15.00 + 16.00, meal boxes 1.00 + 1.00, delivery 2.00 + 2.00
        assertEquals(" 37.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_shoppingCar_totalPrice));
    }

    @Test
    public void emptyAddressShortBalanceAndUnpaidStandInsAreRefused() {
        loginSeedCustomer();
        ConfirmOrderActivity confirm = checkOutOneDish();
        choosePayType(confirm, R.id.rbo_balance);
        click(confirm, R.id.btn_pay);
        // Refused before any order is created, which is why the server ends with three orders, not
        // four.
        assertEquals("收货地址不能为空", lastToast());

        pickAddress(confirm, 0);

        // The balance is lowered to 100 fen, below the 1800 due.
        server.customer("13800000000").addProperty("balance", 100);
        click(confirm, R.id.btn_pay);
        waitForToast("余额不足");
        // The order is still created and left unpaid at status 1.
        assertEquals("1", lastOrder().get("status").getAsString());

        choosePayType(confirm, R.id.rbo_alipay);
        click(confirm, R.id.btn_pay);
        waitForToast("支付失败");
        choosePayType(confirm, R.id.rbo_wx);
        click(confirm, R.id.btn_pay);
        waitForToast("准备进入支付");
        // Each of the three payment attempts created its own order, and all of them stay at status
        // 1.
        assertEquals(3, server.orders().size());
        for (JsonObject order : server.orders()) {
            assertEquals("1", order.get("status").getAsString());
        }
    }

    @Test
    public void orderListsFromTheMineTabCancelRemindCallAndConfirmReceipt() throws Exception {
        loginSeedCustomer();
        // The unpaid order is one 15.00 dish plus fees of 1.50 and 2.00. The second order is paid
        // from the balance below and so counts as running.
        String unpaid = placeOrder("p1", "d1", 1, 1500);
        String running = placeOrder("p2", "d3", 2, 1600);
        new OkHttpUtils(RuntimeEnvironment.getApplication()).BalancePay(running, "0");
        MainActivity main = startApp();
        click(main, R.id.linear_mine);
        // Mine tab counts: left is unpaid, middle is running, right is zero.
        waitFor("order counts", () -> text(main, R.id.txt_order_middle).equals("1"));
        assertEquals("1", text(main, R.id.txt_order_left));
        assertEquals("0", text(main, R.id.txt_order_right));

        click(main, R.id.txt_order_left);
        OrderListActivity unpay = next(main, OrderListActivity.class);
        assertEquals("未支付订单", text(unpay, R.id.txt_title_middle));
        ListView orders = (ListView) unpay.findViewById(R.id.list_order);
        waitFor("unpaid orders", () -> orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("共有 1 件商品", text(row, R.id.txt_order_count));
        // 18.5 is 15.00 plus the 1.50 and 2.00 fees that placeOrder sends in fen.
        assertEquals("18.5", text(row, R.id.txt_order_totalPrice));
        row.findViewById(R.id.btn_order_cui).performClick();
        assertEquals("已催单", lastToast());
        row.findViewById(R.id.btn_order_tel).performClick();
        // Calling the shop only opens the dialer with its number.
        Intent dial = shadowOf(unpay).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0431-88000001", dial.getData().toString());
        orders.performItemClick(null, 0, 0);
        next(unpay, OrderDetailActivity.class);
        // Cancelling from the row sets status 7 and empties the unpaid list.
        row.findViewById(R.id.btn_order_cancel).performClick();
        waitForToast("取消成功");
        waitFor("list emptied", () -> orders.getAdapter().getCount() == 0);
        assertEquals("7", statusOf(unpaid));

        click(main, R.id.txt_order_middle);
        OrderListActivity runing = next(main, OrderListActivity.class);
        ListView runningOrders = (ListView) runing.findViewById(R.id.list_order);
        waitFor("running orders", () -> runningOrders.getAdapter().getCount() == 1);
        // Confirming receipt of the running order sets its status to 4.
        runningOrders.getAdapter().getView(0, null, runningOrders).findViewById(R.id.btn_order_enter).performClick();
        waitForToast("确认送达");
        assertEquals("4", statusOf(running));
    }

    /**
     * Searches the server's stored orders by number and returns null when none matches.
     */
    static String statusOf(String orderNo) {
        for (JsonObject order : server.orders()) {
            if (order.get("orderNo").getAsString().equals(orderNo)) return order.get("status").getAsString();
        }
        return null;
    }

    /**
     * Builds the order list directly from an intent whose orderType is unpay or runing, then waits
     * for exactly one order and opens its detail screen.
     */
    static OrderDetailActivity detailOf(String orderType) {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent().putExtra("orderType", orderType)).setup().get();
        ListView orders = (ListView) list.findViewById(R.id.list_order);
        waitFor("orders", () -> orders.getAdapter().getCount() == 1);
        orders.performItemClick(null, 0, 0);
        return next(list, OrderDetailActivity.class);
    }

    @Test
    public void orderDetailShowsTheOrderAndItsActionsWork() throws Exception {
        loginSeedCustomer();
        // Two dishes at 15.00 each: the total of 33.5 is 30.00 + 1.50 + 2.00.
        String orderNo = placeOrder("p1", "d1", 2, 1500);
        MainActivity main = HomeTest.startHome();
        // Puts a dish in the cart to show that ordering again ignores the cart.
        ShoppingTest.dishRow(main, 2).findViewById(R.id.img_shoppingCar_add).performClick();
        OrderDetailActivity detail = detailOf("unpay");
        assertEquals(orderNo, text(detail, R.id.txt_order_number));
        // The 150 fen meal-box fee shows as ￥1.5, and an unpaid order shows 未支付 as its pay type.
        assertEquals("￥1.5", text(detail, R.id.txt_canhe));
        assertEquals("￥33.5", text(detail, R.id.txt_order_totalPrice));
        assertEquals("未支付", text(detail, R.id.txt_order_payType));
        assertEquals("3号宿舍楼201", text(detail, R.id.txt_order_address));
        assertEquals(1, ((ListView) detail.findViewById(R.id.noscroll_order_detail)).getAdapter().getCount());
        click(detail, R.id.btn_order_cui);
        assertEquals("已催单", lastToast());
        click(detail, R.id.btn_order_call);
        assertEquals("tel:0431-88000001", shadowOf(detail).getNextStartedActivity().getData().toString());

        // Ordering again opens the confirm screen with the old order's amounts, written there with
        // a space after ￥.
        click(detail, R.id.btn_order_repeat);
        ConfirmOrderActivity again = next(detail, ConfirmOrderActivity.class);
        assertEquals("￥ 1.5", text(again, R.id.txt_canhe));
        assertEquals("33.5", text(again, R.id.txt_order_payPrice));
        choosePayType(again, R.id.rbo_balance);
        pickAddress(again, 0);
        click(again, R.id.btn_pay);
        waitForToast("支付成功");
        // The repeat becomes a second order, paid at status 2, holding only d1 with a count of 2.
        assertEquals(2, server.orders().size());
        assertEquals("2", lastOrder().get("status").getAsString());
        // the old order's goods alone, not the 牛肉拉面 in the cart
        assertEquals(1, lastOrder().getAsJsonArray("shopList").size());
        JsonObject goods = lastOrder().getAsJsonArray("shopList").get(0).getAsJsonObject().getAsJsonArray("goodsList").get(0).getAsJsonObject();
        assertEquals("d1", goods.get("id").getAsString());
        assertEquals(2, goods.get("num").getAsInt());

        // The original order is still unpaid and can be cancelled from its detail screen, which
        // then closes.
        click(detail, R.id.btn_order_cancel);
        waitForToast("订单已经取消");
        waitFor("detail closed", detail::isFinishing);
        assertEquals("7", statusOf(orderNo));

        // The only running order is now the paid repeat. Confirming it from the detail screen
        // shows a wait message and sets status 4.
        OrderDetailActivity running = detailOf("runing");
        click(running, R.id.btn_order_enter);
        waitForToast("请耐心等待商家确认");
        assertEquals("4", lastOrder().get("status").getAsString());
    }
}
