/*
 * Sets up process-wide state in onCreate: the context, a single shopping cart, settings copied
 * into ParamConfig, the WeChat API, a network receiver and a first weather fetch. Other code
 * reaches the context, the cart and the API through the static getters.
 */
package com.pelvofen.yunshangcanting.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.utils.NetUitls;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.PraseXMLUtils;
import com.pelvofen.yunshangcanting.utils.ProReader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app-wide context, cart and WeChat API. At start it reads the settings into
 * ParamConfig, registers the network listener and fetches the weather.
 */
public class MyCustomApplication extends Application {
    private static Context context;
    private static ShopCart shopCart;
    private static IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // There is one cart for the whole process, and every getShopCart caller shares this
        // instance.
        shopCart = new ShopCart();
        // This must come before createWXAPI and getWeather, which read WX_APPID and WEATHER_URL
        // from ParamConfig.
        readSettings();
        wxapi = WXAPIFactory.createWXAPI(this, ParamConfig.WX_APPID, true);
        new NetUitls().regReceiver(this);
        getWeather();
    }

    private void readSettings() {
        ProReader reader = new ProReader(getResources(), "config.properties");
        ParamConfig.HTTP_URL = (String) reader.get("HTTP_URL");
        ParamConfig.HTTP_IMG_URL = (String) reader.get("HTTP_IMG_URL");
        ParamConfig.WEATHER_URL = (String) reader.get("WEATHER_URL");
        ParamConfig.CITY_NAME = (String) reader.get("CITY_NAME");
        ParamConfig.QQ_APPID = (String) reader.get("QQ_APPID");
        ParamConfig.WX_APPID = (String) reader.get("WX_APPID");
        ParamConfig.WX_APPKEY = (String) reader.get("WX_APPKEY");
    }

    /**
     * Fetches the weather XML for CITY_NAME off the main thread, then reads it on the main thread
     * into two TextViews and keeps their texts as WenDu and DayType.
     */
    private void getWeather() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The city name is appended directly to WEATHER_URL here, with no encoding.
                final String xml = new OkHttpUtils(context).OKHttpUtilsByGet(ParamConfig.WEATHER_URL + ParamConfig.CITY_NAME);
                // No reply leaves WenDu and DayType at their empty defaults.
                if (TextUtils.isEmpty(xml)) {
                    return;
                }
                // The parsing is posted to the main looper so the TextViews are created and filled
                // on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // These views are only holders for setWeather's output. Their text is
                        // copied out and they are never shown.
                        TextView wendu = new TextView(context);
                        TextView tianqi = new TextView(context);
                        PraseXMLUtils.setWeather(xml, wendu, tianqi);
                        ParamConfig.WenDu = wendu.getText().toString();
                        ParamConfig.DayType = tianqi.getText().toString();
                    }
                });
            }
        }).start();
    }

    /**
     * Each getter returns null until onCreate has set its field.
     */
    public static Context getContext() {
        return context;
    }

    public static ShopCart getShopCart() {
        return shopCart;
    }

    public static IWXAPI getWxapi() {
        return wxapi;
    }
}
