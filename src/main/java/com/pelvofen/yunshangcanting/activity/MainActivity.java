/*
 * Hosts four tabs (home, category, more, mine) in one frame, along with a shopping-cart button
 * that carries a count badge. changeFragment is the single switch point: it creates each tab's
 * fragment on first use under tag "0" to "3", hides all of them, shows the chosen one, toggles the
 * cart button and repaints every tab through isChecked. initData takes back fragments restored by
 * the FragmentManager before it selects tab 0, so the four fields and the tags must stay in step.
 * The badge is refreshed from the shared ShopCart in onResume and when the cart dialog calls
 * dialogDismiss, which also refreshes the home list.
 */
package com.pelvofen.yunshangcanting.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.customViews.ShoppingCarDialog;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.fragment.ClassFragment;
import com.pelvofen.yunshangcanting.fragment.MainFragment;
import com.pelvofen.yunshangcanting.fragment.MineFragment;
import com.pelvofen.yunshangcanting.fragment.MoreSetFragment;
import com.pelvofen.yunshangcanting.utils.UserManager;

public class MainActivity extends BaseActivity implements View.OnClickListener, ShoppingCarDialog.ShopCartDialogImp {

    LinearLayout linear_main;
    LinearLayout linear_class;
    LinearLayout linear_more;
    LinearLayout linear_mine;

    MainFragment fragment_main;
    ClassFragment fragment_class;
    MoreSetFragment fragment_more;
    MineFragment fragment_mine;

    RelativeLayout relative_shoppingCar_btn;
    /**
     * Static, so it holds the badge view of whichever MainActivity last ran initViews.
     */
    public static TextView txt_shoppingCar_btn_productCount;

    /**
     * Taken from the application in initData; showTotalPrice reads it and treats null as an empty
     * cart.
     */
    ShopCart shopCart;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);

        linear_main = (LinearLayout) findViewById(R.id.linear_main);
        linear_class = (LinearLayout) findViewById(R.id.linear_class);
        linear_more = (LinearLayout) findViewById(R.id.linear_more);
        linear_mine = (LinearLayout) findViewById(R.id.linear_mine);
        // Paints the home tab as selected before any fragment is shown, matching the
        // changeFragment(0) call in initData.
        isChecked(true, R.mipmap.tabbar_index_n, R.mipmap.tabbar_index_s, R.id.img_linear_main, R.id.txt_linear_main);
        isChecked(false, R.mipmap.tabbar_class_n, R.mipmap.tabbar_class_s, R.id.img_linear_class, R.id.txt_linear_class);
        isChecked(false, R.mipmap.tabbar_set_n, R.mipmap.tabbar_set_s, R.id.img_linear_more, R.id.txt_linear_more);
        isChecked(false, R.mipmap.tabbar_my_n, R.mipmap.tabbar_my_s, R.id.img_linear_mine, R.id.txt_linear_mine);

        relative_shoppingCar_btn = (RelativeLayout) findViewById(R.id.relative_shoppingCar_btn);
        txt_shoppingCar_btn_productCount = (TextView) findViewById(R.id.txt_shoppingCar_btn_productCount);

    }

    @Override
    protected void initData() {
        shopCart = MyCustomApplication.getShopCart();

        // After a recreate the manager has put back the tabs it saved under their tags; they are
        // taken up again here so that no second copy is added over them.
        FragmentManager manager = getFragmentManager();
        // The tags must match those used in changeFragment; a fragment that was not restored stays
        // null and is created when its tab is first chosen.
        fragment_main = (MainFragment) manager.findFragmentByTag("0");
        fragment_class = (ClassFragment) manager.findFragmentByTag("1");
        fragment_more = (MoreSetFragment) manager.findFragmentByTag("2");
        fragment_mine = (MineFragment) manager.findFragmentByTag("3");
        // Tab 0 is selected every time initData runs, including after a recreate.
        changeFragment(0);
    }

    @Override
    protected void initListener() {
        linear_main.setOnClickListener(this);
        linear_class.setOnClickListener(this);
        linear_more.setOnClickListener(this);
        linear_mine.setOnClickListener(this);

        relative_shoppingCar_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cart on each resume, so changes made on other screens show up in the badge
        // on return.
        showTotalPrice();
    }

    /**
     * 显示总价
     */
    private void showTotalPrice(){

        if(shopCart != null){
            // Visibility depends on the total price, but the number shown is getShoppingAccount;
            // for example, a total price of 0 hides the badge whatever the count is.
            if(shopCart.getShoppingTotalPrice() > 0){
                txt_shoppingCar_btn_productCount.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the count into a String, because setText(int) would
                // treat the number as a string resource id.
                txt_shoppingCar_btn_productCount.setText(""+shopCart.getShoppingAccount());
            }else {
                txt_shoppingCar_btn_productCount.setVisibility(View.GONE);
            }
        }else {
            txt_shoppingCar_btn_productCount.setVisibility(View.GONE);
        }
    }

    /**
     * 设置购物车按钮 是否显示
     * @param isShow
     */
    private void setShoppingCarIsShow(boolean isShow){
        if(isShow){
            relative_shoppingCar_btn.setVisibility(View.VISIBLE);
        }else {
            relative_shoppingCar_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_main:
                changeFragment(0);
                break;
            case R.id.linear_class:
                changeFragment(1);
                break;
            case R.id.linear_more:
                changeFragment(2);
                break;
            case R.id.linear_mine:

                // An empty user id opens LoginActivity on top, but the mine tab is still selected
                // underneath, so it is showing when the user comes back.
                if(TextUtils.isEmpty(UserManager.getUserId())){
                    startActivity(new Intent(this,LoginActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                changeFragment(3);
                break;

            case R.id.relative_shoppingCar_btn:
                // A new dialog is made on each tap, and this activity is registered as its
                // callback, so closing the dialog runs dialogDismiss.
                ShoppingCarDialog carDialog = new ShoppingCarDialog(this);
                carDialog.setShopCartDialogImp(this);
                carDialog.show();
                break;
        }
    }

    /**
     * 切换 tab 选中状态
     * @param tab_n_id
     * @param tab_s_id
     * @param img_id
     * @param txt_id
     */
    private void isChecked(boolean checked,int tab_n_id,int tab_s_id,int img_id,int txt_id){
        // Both views are looked up on each call, so img_id and txt_id must exist in activity_main.
        ImageView imageView = (ImageView) findViewById(img_id);
        TextView textView = (TextView) findViewById(txt_id);

        // A selected tab gets its _s icon and the theme color; an unselected one gets its _n icon
        // and gray text.
        if(checked){
            imageView.setBackgroundResource(tab_s_id);
            textView.setTextColor(getResources().getColor(R.color.theme_color));
        }else {
            imageView.setBackgroundResource(tab_n_id);
            textView.setTextColor(getResources().getColor(R.color.tab_text_color_gray));
        }
    }

    /**
     * 切换fragment
     * @param flag
     * 0.主界面
     * 1.分类
     * 2.更多
     * 3.我的
     */
    public void changeFragment(int flag){
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Any flag other than 0 to 3 matches no case, and the empty transaction commits with
        // nothing changed.
        switch (flag){
            case 0:
                if (fragment_main == null){
                    fragment_main = new MainFragment();
                    // The new fragment is added in the same transaction; hideFragment then hides
                    // it too, and the show call that follows wins, because the operations apply in
                    // order.
                    transaction.add(R.id.main_frame_layout,fragment_main,"0");
                }

                hideFragment(transaction);
                transaction.show(fragment_main);

                setShoppingCarIsShow(true);

                isChecked(true, R.mipmap.tabbar_index_n, R.mipmap.tabbar_index_s, R.id.img_linear_main, R.id.txt_linear_main);
                isChecked(false, R.mipmap.tabbar_class_n, R.mipmap.tabbar_class_s, R.id.img_linear_class, R.id.txt_linear_class);
                isChecked(false, R.mipmap.tabbar_set_n, R.mipmap.tabbar_set_s, R.id.img_linear_more, R.id.txt_linear_more);
                isChecked(false, R.mipmap.tabbar_my_n, R.mipmap.tabbar_my_s, R.id.img_linear_mine, R.id.txt_linear_mine);
                break;

            case 1:
                if (fragment_class == null){
                    fragment_class = new ClassFragment();
                    transaction.add(R.id.main_frame_layout,fragment_class,"1");
                }

                hideFragment(transaction);
                transaction.show(fragment_class);

                setShoppingCarIsShow(true);

                isChecked(false, R.mipmap.tabbar_index_n, R.mipmap.tabbar_index_s, R.id.img_linear_main, R.id.txt_linear_main);
                isChecked(true, R.mipmap.tabbar_class_n, R.mipmap.tabbar_class_s, R.id.img_linear_class, R.id.txt_linear_class);
                isChecked(false, R.mipmap.tabbar_set_n, R.mipmap.tabbar_set_s, R.id.img_linear_more, R.id.txt_linear_more);
                isChecked(false, R.mipmap.tabbar_my_n, R.mipmap.tabbar_my_s, R.id.img_linear_mine, R.id.txt_linear_mine);

                break;

            case 2:
                if (fragment_more == null){
                    fragment_more = new MoreSetFragment();
                    transaction.add(R.id.main_frame_layout,fragment_more,"2");
                }

                hideFragment(transaction);
                transaction.show(fragment_more);

                setShoppingCarIsShow(true);

                isChecked(false, R.mipmap.tabbar_index_n, R.mipmap.tabbar_index_s, R.id.img_linear_main, R.id.txt_linear_main);
                isChecked(false, R.mipmap.tabbar_class_n, R.mipmap.tabbar_class_s, R.id.img_linear_class, R.id.txt_linear_class);
                isChecked(true, R.mipmap.tabbar_set_n, R.mipmap.tabbar_set_s, R.id.img_linear_more, R.id.txt_linear_more);
                isChecked(false, R.mipmap.tabbar_my_n, R.mipmap.tabbar_my_s, R.id.img_linear_mine, R.id.txt_linear_mine);
                break;

            case 3:
                if (fragment_mine == null){
                    fragment_mine = new MineFragment();
                    transaction.add(R.id.main_frame_layout,fragment_mine,"3");
                }

                hideFragment(transaction);
                transaction.show(fragment_mine);

                // The cart button is hidden only on the mine tab; the other three tabs show it.
                setShoppingCarIsShow(false);

                isChecked(false, R.mipmap.tabbar_index_n, R.mipmap.tabbar_index_s, R.id.img_linear_main, R.id.txt_linear_main);
                isChecked(false, R.mipmap.tabbar_class_n, R.mipmap.tabbar_class_s, R.id.img_linear_class, R.id.txt_linear_class);
                isChecked(false, R.mipmap.tabbar_set_n, R.mipmap.tabbar_set_s, R.id.img_linear_more, R.id.txt_linear_more);
                isChecked(true, R.mipmap.tabbar_my_n, R.mipmap.tabbar_my_s, R.id.img_linear_mine, R.id.txt_linear_mine);
                break;
        }
        // commit schedules the transaction, so the fragment switch takes effect on a later pass of
        // the main thread and not during this call.
        transaction.commit();
    }

    /**
     * 隐藏fragment
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction){
        // Every created fragment is hidden, including the one about to be shown, so the caller
        // must call show afterwards in the same transaction.
        if (fragment_main != null) {
            transaction.hide(fragment_main);
        }
        if (fragment_class != null) {
            transaction.hide(fragment_class);
        }
        if (fragment_more != null) {
            transaction.hide(fragment_more);
        }
        if (fragment_mine != null) {
            transaction.hide(fragment_mine);
        }
    }

    /**
     * DialogImp 接口监听 重写方法
     */
    @Override
    public void dialogDismiss() {
        // Called when the cart dialog closes, so the badge and the home list both reflect any
        // edits made in the dialog.
        showTotalPrice();
        MainFragment.refreshMainListViewAdapter();
    }
}
