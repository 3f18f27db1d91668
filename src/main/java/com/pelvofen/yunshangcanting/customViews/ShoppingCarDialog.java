/*
 * Pops up the contents of the application-wide shopping cart as a list with totals, a clear action
 * and a checkout button. The list adapter gets this dialog as its ShopCartImp, so each add or
 * remove in a row comes back here to refresh the totals. A remove that empties the cart closes the
 * dialog. Every dismissal, whatever its cause, is passed on to an optional ShopCartDialogImp so
 * the screen that opened the dialog can react. The cart is shared, so changes made here are seen
 * by every other view that reads it.
 */
package com.pelvofen.yunshangcanting.customViews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.ConfirmOrderActivity;
import com.pelvofen.yunshangcanting.adapters.ShopCarAdapter;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;

public class ShoppingCarDialog extends Dialog implements ShopCartImp {
    Context context;
    private TextView txt_shoppingCar_clear;
    private TextView txt_shoppingCar_canhe;
    private TextView txt_shoppingCar_peisong;
    private TextView txt_shoppingCar_totalPrice;
    private Button btn_shoppingCar_pay;

    private ListView recyclerView;

    private ShopCarAdapter shopCarAdapter;
    private ShopCart shopCart;


    private ShopCartDialogImp shopCartDialogImp;

    public ShoppingCarDialog(Context context) {
        super(context, R.style.ShoppingCarDialog);     //Context context, @StyleRes int themeResId
        this.context = context;
        // The cart is fetched once here; the adapter built in initViews is handed this same
        // instance.
        shopCart = MyCustomApplication.getShopCart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shopping_car);
        setCanceledOnTouchOutside(true);
        initViews();
        initData();
    }

    private void initViews() {
        txt_shoppingCar_clear = (TextView) findViewById(R.id.txt_shoppingCar_clear);
        recyclerView = (ListView) findViewById(R.id.list_shoppingCar);
        txt_shoppingCar_canhe = (TextView) findViewById(R.id.txt_shoppingCar_canhe);
        txt_shoppingCar_peisong = (TextView) findViewById(R.id.txt_shoppingCar_peisong);
        txt_shoppingCar_totalPrice = (TextView) findViewById(R.id.txt_shoppingCar_totalPrice);
        btn_shoppingCar_pay = (Button) findViewById(R.id.btn_shoppingCar_pay);
        shopCarAdapter = new ShopCarAdapter(context, shopCart);
        recyclerView.setAdapter(shopCarAdapter);
        // Registering this dialog as the adapter's callback is what makes add and remove below run
        // when rows change.
        shopCarAdapter.setShopCartImp(this);
        txt_shoppingCar_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear always ends by dismissing, because the cart count is zero afterwards; the
                // adapter is refreshed after the dialog is already gone.
                clear();
                shopCarAdapter.notifyDataSetChanged();
            }
        });
        btn_shoppingCar_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout only opens when the cart holds at least one unit; otherwise a short
                // toast asks the user to pick a dish first.
                if (shopCart != null && shopCart.getShoppingAccount() > 0) {
                    Intent intent = new Intent(context, ConfirmOrderActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "先选个餐吧~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        showTotalPrice();
    }

    /**
     * 显示购物车总价、打包费和配送费
     */
    private void showTotalPrice() {
        // Stored sums are integers shown divided by 100.0, e.g. a total of 2350 is shown as "
        // 23.5". The total here already includes both fees. When the total is zero only the total
        // view is hidden; the two fee views keep their last text.
        if (shopCart != null && shopCart.getShoppingTotalPrice() > 0) {
            txt_shoppingCar_totalPrice.setVisibility(View.VISIBLE);
            txt_shoppingCar_totalPrice.setText(" " + (shopCart
                    .getShoppingTotalPrice() / 100.0));
            txt_shoppingCar_canhe.setText("￥ " + (shopCart.getShoppingTotalEateFee() / 100.0));
            txt_shoppingCar_peisong.setText("￥ " + (shopCart.getShoppingTotalWraperfee() / 100.0));
        } else {
            txt_shoppingCar_totalPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void add(View view, int postion) {
        showTotalPrice();
    }

    @Override
    public void remove(View view, int postion) {
        showTotalPrice();
        // The totals are refreshed first so they are right even when the dialog then closes
        // because the last unit was removed.
        if (shopCart.getShoppingAccount() == 0) {
            dismiss();
        }
    }

    public ShopCartDialogImp getShopCartDialogImp() {
        return shopCartDialogImp;
    }

    public void setShopCartDialogImp(ShopCartDialogImp shopCartDialogImp) {
        this.shopCartDialogImp = shopCartDialogImp;
    }

    /**
     * 清空当前购物车
     */
    public void clear() {
        shopCart.clear();
        showTotalPrice();
        if (shopCart.getShoppingAccount() == 0) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The listener hears of the dismissal only after the window is gone, and only if one was
        // set.
        super.dismiss();
        if (shopCartDialogImp != null) {
            shopCartDialogImp.dialogDismiss();
        }
    }

    public interface ShopCartDialogImp {
        void dialogDismiss();
    }

    @Override
    public void onBackPressed() {
        // When cancelable, super already dismisses through cancel; the dialog is only dismissed
        // here when it still shows, so dialogDismiss is heard once.
        super.onBackPressed();
        if (isShowing()) {
            dismiss();
        }
    }
}
