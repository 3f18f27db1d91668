/*
 * Drives the Mine tab and the screens it opens under Robolectric, against the stub server kept by
 * the shared test support. It covers showing the user, logging out, changing name, phone and head
 * picture, and managing delivery addresses. Each test starts from mineTab. Screens opened by
 * clicks are taken with next, and their results are fed back with returnResult, or with answer for
 * requests that leave the app. Server work happens off the main thread, so waitFor polls until it
 * completes. The stub server's stored customer and address records are then checked.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvofen.yunshangcanting.activity.AddListActivity;
import com.pelvofen.yunshangcanting.activity.LocationActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.activity.NewAddActivity;
import com.pelvofen.yunshangcanting.activity.PersonInfoActivity;
import com.pelvofen.yunshangcanting.activity.UpdateUserNameActivity;
import com.pelvofen.yunshangcanting.activity.UpdateUserPhoneActivity;
import com.pelvofen.yunshangcanting.fragment.MainFragment;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ProfileTest extends AppTestSupport {

    /**
     * The head picture path is set under the image URL before the app starts, so the tab has a
     * picture to load from the stub server; the tab is then opened by clicking its bottom entry.
     */
    static MainActivity mineTab() {
        loginSeedCustomer();
        UserManager.setUserHeadPic(com.pelvofen.yunshangcanting.config.ParamConfig.HTTP_IMG_URL + "head/c1.png");
        MainActivity main = startApp();
        click(main, R.id.linear_mine);
        return main;
    }

    /** Gives the screen's last request for a result the answer the device would give. */
    static void answer(Activity activity, Intent data) {
        // getNextStartedActivityForResult removes the oldest pending request, so consecutive calls
        // answer the gallery pick and then the crop in the order they were started.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void mineTabShowsTheUserAndLogsOut() throws Exception {
        // This order is placed before the tab opens, and it is what the left-order count of 1
        // below waits for.
        placeOrder("p1", "d1", 1, 1500);
        MainActivity main = mineTab();
        assertEquals("张三", text(main, R.id.txt_mine_username));
        assertEquals("VIP 1", text(main, R.id.txt_mine_level));
        // Balance, order counts and the picture arrive from server calls after the tab shows, so
        // they are polled rather than asserted at once.
        waitFor("balance", () -> text(main, R.id.txt_mine_balance).equals("50 元"));
        waitFor("order counts", () -> text(main, R.id.txt_order_left).equals("1"));
        ImageView head = (ImageView) main.findViewById(R.id.img_round_head);
        waitFor("head picture", () -> ShoppingTest.served(head.getDrawable()));

        click(main, R.id.btn_logout);
        assertEquals("", UserManager.getUserId());
        assertTrue(shownFragment(main) instanceof MainFragment);
    }

    @Test
    public void personInfoChangesNamePhoneAndHeadPicture() {
        MainActivity main = mineTab();
        click(main, R.id.img_round_head);
        PersonInfoActivity info = next(main, PersonInfoActivity.class);
        assertEquals("13800000000", text(info, R.id.txt_info_phone));

        click(info, R.id.relative_info_name);
        UpdateUserNameActivity name = next(info, UpdateUserNameActivity.class);
        assertEquals("张三", text(name, R.id.edit_info));
        // An empty name is refused with a toast, and the screen stays open for the retry below.
        AccountTest.type(name, R.id.edit_info, "");
        click(name, R.id.btn_enter);
        assertEquals("姓名不能为空", lastToast());
        AccountTest.type(name, R.id.edit_info, "李四");
        click(name, R.id.btn_enter);
        // The name screen finishes only after the server accepts the save, so isFinishing marks
        // completion; returnResult then hands its result to the info screen, which refreshes the
        // name row.
        waitFor("name saved", name::isFinishing);
        returnResult(info, name);
        assertEquals("李四", text(info, R.id.txt_info_name));
        assertEquals("李四", server.customer("13800000000").get("custname").getAsString());

        click(info, R.id.relative_info_phone);
        UpdateUserPhoneActivity phone = next(info, UpdateUserPhoneActivity.class);
        AccountTest.type(phone, R.id.edit_info, "13700000000");
        click(phone, R.id.btn_enter);
        waitFor("phone saved", phone::isFinishing);
        returnResult(info, phone);
        assertEquals("13700000000", text(info, R.id.txt_info_phone));
        assertEquals("13700000000", server.customer("13800000000").get("tel").getAsString());
        // The name is checked again to show that the phone update kept the earlier name change on
        // the same server record.
        assertEquals("李四", server.customer("13800000000").get("custname").getAsString());

        click(info, R.id.img_round_head);
        // The dialog's tv_location entry starts the gallery pick, and GalleryRow answers the
        // resolver's query for the picked media-documents URI with a file path.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_location).performClick();
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(info.getContentResolver()).setCursor(picked, new GalleryRow("/sdcard/DCIM/head.jpg"));
        answer(info, new Intent().setData(picked));
        // peek leaves the crop request pending, so the next answer call still consumes it; its
        // data is the file URI built from the DATA column path.
        assertEquals("file:///sdcard/DCIM/head.jpg", shadowOf(info).peekNextStartedActivityForResult().intent.getData().toString());
        Intent cropped = new Intent();
        // The crop result carries a 250x250 bitmap in the data extra.
        cropped.putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888));
        answer(info, cropped);
        // The upload is stored on the server under a new name starting head/c1-; that name must
        // then reach UserManager and the picture must load.
        waitFor("head picture uploaded", () -> server.customer("13800000000").get("photo").getAsString().startsWith("head/c1-"));
        String photo = server.customer("13800000000").get("photo").getAsString();
        waitFor("head picture kept", () -> UserManager.getHeadPic().endsWith(photo));
        ImageView head = (ImageView) info.findViewById(R.id.img_round_head);
        waitFor("uploaded picture shown", () -> ShoppingTest.served(head.getDrawable()));
    }

    /** The gallery's row for a picked picture: its file path in the DATA column. */
    static class GalleryRow extends BaseCursor {
        final String path;
        /**
         * Like a real cursor, it starts before the first row, so getString returns null until
         * moveToFirst has run.
         */
        int position = -1;

        GalleryRow(String path) {
            this.path = path;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            // Any column other than DATA throws, so a query for some other column fails loudly
            // instead of reading a path.
            if (!MediaStore.Images.Media.DATA.equals(column)) throw new IllegalArgumentException(column);
            return 0;
        }

        @Override
        public boolean moveToFirst() {
            position = 0;
            return true;
        }

        @Override
        public String getString(int column) {
            return position == 0 ? path : null;
        }

        /**
         * There is nothing to release, so the screen's close call has no effect.
         */
        @Override
        public void close() {
        }
    }

    /**
     * Keeps the server's order while filtering to customer c1, so index 0 is the first seeded
     * address and index 2 is the newly added one.
     */
    static List<JsonObject> addresses() {
        List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonObject address : server.addresses()) {
            if (address.get("custid").getAsString().equals("c1")) mine.add(address);
        }
        return mine;
    }

    @Test
    public void addressesListSetDefaultAddEditAndDelete() {
        MainActivity main = mineTab();
        click(main, R.id.re_mine_address);
        AddListActivity list = next(main, AddListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list_address);
        // Two seeded addresses load; clicking position 1 makes the second one the default, and its
        // door number is checked.
        waitFor("addresses", () -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 1, 1);
        assertEquals("设为当前默认地址", lastToast());
        assertEquals("教学楼A座305", UserManager.getDefaultAddress().get("doorNo"));

        click(list, R.id.btn_addNew);
        NewAddActivity add = next(list, NewAddActivity.class);
        click(add, R.id.btn_enter);
        // Empty fields are refused one toast per press, in this order: name, phone, address, then
        // door number.
        assertEquals("收货人姓名不能为空", lastToast());
        AccountTest.type(add, R.id.edit_address_name, "王五");
        click(add, R.id.btn_enter);
        assertEquals("收货人手机不能为空", lastToast());
        AccountTest.type(add, R.id.edit_address_phone, "13600000000");
        click(add, R.id.btn_enter);
        assertEquals("收货地址不能为空", lastToast());
        click(add, R.id.txt_address_chooseadd);
        LocationActivity location = next(add, LocationActivity.class);
        ListView schools = (ListView) location.findViewById(R.id.list_school);
        waitFor("schools", () -> schools.getAdapter().getCount() == 2);
        // Picking the second school and returning the result writes the school's name into the
        // address field.
        schools.performItemClick(null, 1, 1);
        returnResult(add, location);
        assertEquals("吉林大学附属中学", text(add, R.id.txt_address_chooseadd));
        click(add, R.id.btn_enter);
        assertEquals("收货人门牌号不能为空", lastToast());
        AccountTest.type(add, R.id.edit_address_door, "1号楼");
        click(add, R.id.rbo_female);
        click(add, R.id.btn_enter);
        waitForToast("添加新地址成功");
        waitFor("new address screen closed", add::isFinishing);
        assertEquals(3, addresses().size());
        // The female radio button is saved to the server as sex "2".
        assertEquals("2", addresses().get(2).get("sex").getAsString());

        // The row view is built straight from the adapter; its change button is pressed before
        // modify, which opens the edit screen prefilled with the first address.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.img_change_address).performClick();
        row.findViewById(R.id.txt_modify).performClick();
        NewAddActivity edit = next(list, NewAddActivity.class);
        assertEquals("3号宿舍楼201", text(edit, R.id.edit_address_door));
        AccountTest.type(edit, R.id.edit_address_door, "3号宿舍楼202");
        click(edit, R.id.btn_enter);
        waitFor("address edited", () -> addresses().get(0).get("doorNo").getAsString().equals("3号宿舍楼202"));

        // Deleting the same first row brings the server back to two addresses, and the list
        // reloads to two rows.
        row.findViewById(R.id.txt_delete).performClick();
        waitFor("address deleted", () -> addresses().size() == 2);
        waitFor("list reloaded", () -> rows.getAdapter().getCount() == 2);
    }
}
