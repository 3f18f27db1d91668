/*
 * Drives the home, category and meal package tabs, the dish details screen and the cart dialog
 * under Robolectric, against the stub server. It checks that each way of adding a dish updates the
 * cart badge and the application's shared ShopCart. Tests begin from HomeTest.startHome and use
 * waitFor until server-loaded lists, laid-out rows and Glide pictures are ready before clicking.
 * Cart totals are asserted as the text the dialog shows, in yuan with one decimal.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.activity.ClassActivity;
import com.pelvofen.yunshangcanting.activity.ConfirmOrderActivity;
import com.pelvofen.yunshangcanting.activity.GoodsDetailsActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.customViews.ShoppingCarDialog;
import com.pelvofen.yunshangcanting.entry.Dish;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShoppingTest extends AppTestSupport {

    /** A picture Glide loaded from the stub server, not the launcher icon it shows meanwhile or on error. */
    static boolean served(Drawable drawable) {
        // Robolectric records a resource id for drawables created from resources, which is how the
        // launcher placeholder is told apart from a downloaded bitmap.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() != R.mipmap.ic_launcher;
    }

    static View dishRow(MainActivity main, int position) {
        // RecyclerView binds a holder only after layout, so the holder is polled before use, and
        // the list is looked up afresh each time.
        waitFor("dish rows laid out", () -> HomeTest.dishList(main).findViewHolderForAdapterPosition(position) != null);
        return HomeTest.dishList(main).findViewHolderForAdapterPosition(position).itemView;
    }

    static String badge(android.app.Activity activity) {
        View badge = activity.findViewById(R.id.txt_shoppingCar_btn_productCount);
        // A hidden badge reads as an empty string, so an empty cart gives "" rather than a stale
        // count.
        return badge.getVisibility() == View.VISIBLE ? text(activity, R.id.txt_shoppingCar_btn_productCount) : "";
    }

    @Test
    public void dishListAndTilesAddToCartAndTheBadgeCounts() {
        MainActivity main = HomeTest.startHome();
        dishRow(main, 0).findViewById(R.id.img_shoppingCar_add).performClick();
        assertEquals("1", badge(main));
        LinearLayout packages = (LinearLayout) main.findViewById(R.id.linear_taocanGoods);
        // The first meal package tile adds one more dish, so the badge and the dish count both
        // reach 2.
        packages.getChildAt(0).findViewById(R.id.btn_add_toCar).performClick();
        assertEquals("2", badge(main));
        assertEquals(2, MyCustomApplication.getShopCart().getDishAccount());
    }

    @Test
    public void dishDetailsShowTheDishAddItAndOpenTheCart() {
        MainActivity main = HomeTest.startHome();
        dishRow(main, 0).findViewById(R.id.right_dish_item).performClick();
        GoodsDetailsActivity details = next(main, GoodsDetailsActivity.class);
        assertEquals("红烧肉盖饭", text(details, R.id.txt_good_name));
        // The 1500-fen price is shown in yuan with one decimal.
        assertEquals("￥ 15.0", text(details, R.id.txt_price));
        assertEquals("肥瘦相间的红烧肉配米饭", text(details, R.id.txt_introduce));
        ImageView picture = (ImageView) details.findViewById(R.id.img_pic);
        waitFor("large picture", () -> served(picture.getDrawable()));

        click(details, R.id.btn_add_toCar);
        assertEquals("1", badge(details));
        click(details, R.id.relative_shoppingCar_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShoppingCarDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneDishAddedFromTheListAndItsTileIsOneRowCountedWhole() {
        MainActivity main = HomeTest.startHome();
        dishRow(main, 0).findViewById(R.id.img_shoppingCar_add).performClick();
        dishRow(main, 0).findViewById(R.id.img_shoppingCar_add).performClick();
        View tile = ((LinearLayout) main.findViewById(R.id.linear_newGoods)).getChildAt(0);
        assertEquals("红烧肉盖饭", text(tile, R.id.txt_name));
        // The new-goods tile for the same dish adds to the existing line instead of making a
        // second one, giving one row with a count of 3.
        tile.findViewById(R.id.btn_add_toCar).performClick();
        click(main, R.id.relative_shoppingCar_btn);
        Dialog cart = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) cart.findViewById(R.id.list_shoppingCar);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("3", text(rows.getAdapter().getView(0, null, rows), R.id.txt_shoppingCar_productCount));
        // 3 x 15.00, meal box 1.00, delivery 2.00
        assertEquals(" 48.0", text(cart.getWindow().getDecorView(), R.id.txt_shoppingCar_totalPrice));
        assertEquals("3", MyCustomApplication.getShopCart().getShopCarTotalShops().get("p1").getGoodsList().get(0).getNum());
    }

    @Test
    public void cartDialogChangesCountsShowsFeesClearsAndChecksOut() {
        MainActivity main = HomeTest.startHome();
        click(main, R.id.relative_shoppingCar_btn);
        Dialog empty = ShadowDialog.getLatestDialog();
        // Paying with an empty cart is refused with a toast, and no order screen opens.
        empty.findViewById(R.id.btn_shoppingCar_pay).performClick();
        assertEquals("先选个餐吧~", lastToast());
        empty.dismiss();

        dishRow(main, 0).findViewById(R.id.img_shoppingCar_add).performClick();
        dishRow(main, 0).findViewById(R.id.img_shoppingCar_add).performClick();
        ((LinearLayout) main.findViewById(R.id.linear_taocanGoods)).getChildAt(0).findViewById(R.id.btn_add_toCar).performClick();
        click(main, R.id.relative_shoppingCar_btn);
        Dialog cart = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) cart.findViewById(R.id.list_shoppingCar);
        assertEquals(2, rows.getAdapter().getCount());
        // 2 x 15.00 + 22.00, meal boxes 1.00 + 2.00, delivery 2.00 + 2.00
        assertEquals(" 59.0", text(cart.getWindow().getDecorView(), R.id.txt_shoppingCar_totalPrice));
        assertEquals("￥ 3.0", text(cart.getWindow().getDecorView(), R.id.txt_shoppingCar_canhe));
        assertEquals("￥ 4.0", text(cart.getWindow().getDecorView(), R.id.txt_shoppingCar_peisong));

        // The test does not assume the dialog's row order, so the braised pork row is found by its
        // name.
        int d1 = ((Dish) rows.getAdapter().getItem(0)).getDishName().equals("红烧肉盖饭") ? 0 : 1;
        View d1Row = rows.getAdapter().getView(d1, null, rows);
        assertEquals("2", text(d1Row, R.id.txt_shoppingCar_productCount));
        assertEquals("￥ 30.0", text(d1Row, R.id.txt_shoppingCar_productTotalPrice));
        // One more portion at 15.00 takes 59.0 to 74.0; the fees stay the same because each shop
        // pays them once.
        d1Row.findViewById(R.id.img_shoppingCar_add).performClick();
        assertEquals(" 74.0", text(cart.getWindow().getDecorView(), R.id.txt_shoppingCar_totalPrice));
        // The package line holds a single unit, so removing it drops its row.
        rows.getAdapter().getView(1 - d1, null, rows).findViewById(R.id.img_shoppingCar_del).performClick();
        assertEquals(1, rows.getAdapter().getCount());

        cart.findViewById(R.id.btn_shoppingCar_pay).performClick();
        // The dialog object stays usable after checkout starts, so clearing can still be tested on
        // it.
        next(main, ConfirmOrderActivity.class);

        // Clearing empties the cart, closes the dialog and hides the badge.
        cart.findViewById(R.id.txt_shoppingCar_clear).performClick();
        assertFalse(cart.isShowing());
        assertEquals(0, MyCustomApplication.getShopCart().getShoppingAccount());
        assertEquals("", badge(main));
    }

    @Test
    public void categoryTabListsTheShopsAndAShopsPageAddsItsDishes() {
        MainActivity main = HomeTest.startHome();
        click(main, R.id.linear_class);
        GridView shops = (GridView) shownFragment(main).getView();
        // The category fragment's view is the grid itself; the stub server supplies nine shops.
        waitFor("shops", () -> shops.getAdapter() != null && shops.getAdapter().getCount() == 9);
        shops.getAdapter().getView(0, null, shops).performClick();
        ClassActivity shop = next(main, ClassActivity.class);
        assertEquals("一号窗口", text(shop, R.id.txt_title_middle));
        RecyclerView dishes = (RecyclerView) shop.findViewById(R.id.list_all_pro);
        waitFor("shop dishes", () -> dishes.getAdapter().getItemCount() == 2);
        waitFor("rows laid out", () -> dishes.findViewHolderForAdapterPosition(1) != null);
        // Adding the second dish of the first shop's list leaves that dish alone in the cart.
        dishes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_shoppingCar_add).performClick();
        assertEquals("番茄炒蛋饭", MyCustomApplication.getShopCart().getShoppingSingleMap().keySet().iterator().next().getDishName());
    }

    @Test
    public void mealPackagesTabPicksAPackageShowsItsPicturesAndAddsIt() {
        MainActivity main = HomeTest.startHome();
        click(main, R.id.linear_more);
        waitFor("packages", () -> text(main, R.id.txt_meals_3).equals("套餐3 /￥55"));
        assertEquals("一周午餐", text(main, R.id.txt_mealDes2));
        ImageView banner = (ImageView) ((android.view.ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor("banner picture", () -> served(banner.getDrawable()));

        click(main, R.id.linear_2);
        // Picking a package gives its frame the theme border and turns the others gray.
        assertEquals(R.drawable.border_theme_radius5dp, shadowOf(main.findViewById(R.id.linear_2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.border_gray_radius5dp, shadowOf(main.findViewById(R.id.linear_1).getBackground()).getCreatedFromResId());
        // coming back reloads the packages; the one picked stays the one shown
        ((TextView) main.findViewById(R.id.txt_meals_3)).setText("");
        launched.pause().resume();
        waitFor("packages again", () -> text(main, R.id.txt_meals_3).equals("套餐3 /￥55"));
        assertEquals(R.drawable.border_theme_radius5dp, shadowOf(main.findViewById(R.id.linear_2).getBackground()).getCreatedFromResId());
        ImageView picture = (ImageView) main.findViewById(R.id.img_4);
        waitFor("package pictures", () -> served(picture.getDrawable()));

        shownFragment(main).getView().findViewById(R.id.btn_add_toCar).performClick();
        assertEquals("1", badge(main));
        Dish added = MyCustomApplication.getShopCart().getShoppingSingleMap().keySet().iterator().next();
        // The added item is the picked package, priced at 6000 fen.
        assertEquals(6000.0, added.getDishPrice(), 0);
    }
}
