/*
 * Shows a wallet balance passed in by the caller under the "balance" extra. The recharge button
 * opens ChargeActivity with request 601 and that same balance. On a successful return, the screen
 * shows the balance it sends back.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_left;
    private TextView txt_title;
    private TextView txt_balance;
    private Button btn_recharge;

    String balance = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_wallet);

        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        txt_balance = (TextView) findViewById(R.id.txt_wallet_balance);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
    }

    @Override
    protected void initData() {
        txt_title.setText("钱包");

        // The balance arrives as an extra; the screen does not fetch it itself.
        balance = getIntent().getStringExtra("balance");

        txt_balance.setText(balance);
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.btn_recharge:
                Intent intent = new Intent(this, ChargeActivity.class);
                intent.putExtra("balance",balance);
                // Request code 601 is matched in onActivityResult.
                startActivityForResult(intent,601);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the balance; a cancelled top-up keeps the old value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 601:
                    // The balance field follows the label, so a later top-up is sent the new value.
                    String yuE = data.getStringExtra("balance");
                    balance = yuE;
                    txt_balance.setText(yuE);
                    break;
            }
        }
    }
}
