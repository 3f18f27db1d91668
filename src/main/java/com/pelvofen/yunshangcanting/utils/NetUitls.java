/*
 * Watches connectivity changes through one broadcast receiver that the caller registers and
 * unregisters against a Context. On each broadcast the receiver shows a toast and writes the
 * result into the shared static ParamConfig.NET_STATE: 0 for mobile data, 1 for Wi-Fi, -1 when
 * there is no usable network. Other connection types leave the value unchanged. regReceiver must
 * come before unregReceiver, since Android throws when unregistering a receiver that is not
 * registered.
 */
package com.pelvofen.yunshangcanting.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.config.ParamConfig;

public class NetUitls {

    /**
     * Filter and receiver are built once and reused, so the same receiver instance is passed to
     * both registerReceiver and unregisterReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private NetworkChangeReceiver networkChangeReceiver;

    public NetUitls() {
        /**
         * 动态注册广播接收
         */
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
    }

    public void regReceiver(Context context) {
        context.registerReceiver(networkChangeReceiver, intentFilter);
    }

    public void unregReceiver(Context context) {
        context.unregisterReceiver(networkChangeReceiver);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when no network is active, which is handled by the else branch below.
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            //判断是否连接到网络，这里对网络连接和不连接都进行了判断，能够实时监听动态网络连接的情况
            if (networkInfo != null && networkInfo.isAvailable()) {  //网络连接时
                // Only mobile and Wi-Fi types are handled; any other type, e.g. Ethernet, falls to
                // default with no toast and leaves NET_STATE as it was.
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:  //移动网络
                        Toast.makeText(context, "正在使用2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                        ParamConfig.NET_STATE = 0;
                        break;
                    case ConnectivityManager.TYPE_WIFI:  //WIFI网络
                        Toast.makeText(context, "正在使用wifi上网", Toast.LENGTH_SHORT).show();
                        ParamConfig.NET_STATE = 1;
                        break;

                    default:
                        break;
                }
            } else {  //网络没有连接时
                Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT).show();
                ParamConfig.NET_STATE = -1;
            }
        }
    }
}
