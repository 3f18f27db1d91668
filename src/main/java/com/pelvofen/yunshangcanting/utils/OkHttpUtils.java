/*
 * Wraps one OkHttpClient, configured with timeouts and a 10 MB disk cache in the Context's
 * external cache directory, and offers a blocking GET, a JSON POST and three payment requests.
 * Every method executes its call synchronously on the calling thread, so it has to run off the
 * Android main thread. Each returns null when the call throws or the status is not 2xx; exceptions
 * are logged, never rethrown. The three payment methods build the same JSON body from
 * UserManager's user name, id and login number plus the order number and amount, and differ in
 * endpoint, pay type and how the reply is read.
 */
package com.pelvofen.yunshangcanting.utils;

import android.content.Context;
import android.util.Log;

import com.pelvofen.yunshangcanting.config.ParamConfig;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 基于okhttp3的网络请求工具
 */
public class OkHttpUtils {

    /**
     * Content type for every POST body here, sent as UTF-8 JSON.
     */
    final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * This default client is replaced in the constructor, so all requests use the configured one.
     */
    OkHttpClient okHttpClient = new OkHttpClient();   //使用默认配置，创建OkHttpClient实例

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the maximum size of the response cache.
     */
    int cacheSize = 10 * 1024 * 1024;    //缓存大小10M

    File sdcache;    //存储数据缓存

    Context context;


    public OkHttpUtils(Context mContext) {
        context = mContext;
        sdcache = mContext.getExternalCacheDir();   //数据缓存路径

        // Connects and writes give up after 10 s and reads after 30 s; a timeout surfaces as an
        // exception that the request methods catch and turn into a null result.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)    //设置连接超时时间10s
                .writeTimeout(10, TimeUnit.SECONDS)      //设置发送数据超时时间
                .readTimeout(30, TimeUnit.SECONDS)       //设置接收数据超时时间
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))  //设置数据缓存
                .build();
    }

    /**
     * post方式提交
     * @param requestParams
     * @param URL
     * @return
     */
    public  String OkHttpByPost(String requestParams,String URL) {
        Log.e(ParamConfig.TAG, "OkHttpByPost:发送数据  " + requestParams);

        RequestBody body = RequestBody.create(JSON, requestParams);
        Request request = new Request.Builder().url(URL).post(body).build();
        Call call = okHttpClient.newCall(request);   //Call是可执行的任务
        // Stays null if execute throws, which sends control to the failure branch below.
        Response response = null;
        try {
            response = call.execute();   //同步方式执行Call任务 , 也可以开启异步回调
        } catch (SocketTimeoutException e) {
            Log.e(ParamConfig.TAG, e.getMessage() + "");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(ParamConfig.TAG, e.getMessage() + "");
            e.printStackTrace();
        }
        // Only status codes 200 to 299 count as success; e.g. a 404 or 500 response is logged,
        // closed and yields null.
        if (response != null && response.isSuccessful()) {
            String responseTemp = null;
            try {
                // string() also closes the body, so the success branch needs no explicit close.
                responseTemp = response.body().string();  //string()只能调用一次
            } catch (Exception e) {
                Log.e(ParamConfig.TAG, e.getMessage());
            }
            Log.e(ParamConfig.TAG, "OkHttpByPost 接收数据: " + responseTemp);
            // Null here if reading the body failed even though the status was 2xx.
            return responseTemp;
        } else {
            Log.e(ParamConfig.TAG, "请求数据失败:" + response);
            if (response != null) {
                // Closing releases the connection for reuse; the success branch's string() already
                // did that.
                response.close();
            }
        }
        return null;
    }

    /**
     * get方式请求
     * @param URL
     * @return
     */
    public String OKHttpUtilsByGet(String URL) {
        //同步get请求
        Request request = new Request.Builder()
                .url(URL)
                .build();
        // Same flow as OkHttpByPost: synchronous execute, null on exception or non-2xx status,
        // body string otherwise.
        Call call = okHttpClient.newCall(request);   //Call是可执行的任务
        Response response = null;
        try {
            response = call.execute();   //同步方式执行Call任务，也可以开启异步回调
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ParamConfig.TAG, e.getMessage());
        }
        if (response != null && response.isSuccessful()) {
            String responseTemp = null;
            try {
                responseTemp = response.body().string();  //string()只能调用一次
            } catch (Exception e) {
                Log.e(ParamConfig.TAG, e.getMessage());
            }
            Log.e(ParamConfig.TAG, "OkHttpByGet 接收数据: " + responseTemp);
            // Null if the body could not be read despite a 2xx status.
            return responseTemp;
        } else {
            Log.e(ParamConfig.TAG, "未知异常:" + response);
            if (response != null) {
                response.close();
            }
            return null;
        }
    }

    /**
     * 支付宝支付请求
     * @param orderNo
     * @param orderTotalPrice
     * @param paytype
     * @return
     */
    public  String AliPay(String orderNo, String orderTotalPrice, String paytype) {
        // The path is appended to ParamConfig.HTTP_URL without a leading slash, so the base URL is
        // expected to end with '/'.
        String URL = ParamConfig.HTTP_URL + "alipay/orderpay";  //支付宝下单接口

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("deviceType", "android");//平台android
            jsonObject.put("custname", UserManager.getUserName());//用戶名或者手機號
            jsonObject.put("custid", UserManager.getUserId());
            jsonObject.put("payType", paytype);
            jsonObject.put("loginno", UserManager.getLoginNo());
            jsonObject.put("orderNo", orderNo);
            // The amount is parsed to a double, e.g. "12.50" becomes 12.5; a non-numeric or null
            // string throws, is caught below, and leaves the body without the balance key.
            jsonObject.put("balance", Double.valueOf(orderTotalPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // jsonObject is non-null here because it is created before any put that could throw.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(URL).post(body).build();
        Call call = okHttpClient.newCall(request);   //Call是可执行的任务
        Response response = null;
        try {
            response = call.execute();   //同步方式执行Call任务，也可以开启异步回调
        } catch (Exception e) {
            Log.e(ParamConfig.TAG, e.getMessage());
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            // Starts as "" rather than null, so a failed body read makes the JSON parse below
            // throw and the result stays "".
            String responseTemp = "";
            try {
                responseTemp = response.body().string();  //string()只能调用一次
            } catch (Exception e) {
                Log.e(ParamConfig.TAG, e.getMessage());
            }
            Log.e(ParamConfig.TAG, "OkHttpByPost 接收数据: " + responseTemp);
            String orderStr = "";
            try {
                JSONObject jsonOrder = new JSONObject(responseTemp);
                // The order string is taken only when resultCode is "200"; e.g.
                // {"resultCode":"200","data":{"orderStr":"abc"}} yields "abc", any other code or a
                // missing key yields "".
                if ("200".equals(jsonOrder.getString("resultCode"))) {
                    orderStr = jsonOrder.getJSONObject("data").getString("orderStr");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // So a 2xx reply gives "" when no order string could be read, while null means a
            // transport failure or non-2xx status.
            return orderStr;
        } else {
            Log.e(ParamConfig.TAG, "未知异常:" + response);
            if (response != null) {
                response.close();
            }
            return null;
        }
    }
    /**
     * 微信支付下单请求
     * @param orderNo
     * @param orderTotalPrice
     * @param payType
     * @return
     */
    public  String WXPay(String orderNo, String orderTotalPrice, String payType) {
        // Builds the same body as AliPay but posts to the weixin/pay/preOrder path.
        String URL = ParamConfig.HTTP_URL + "weixin/pay/preOrder";  //微信预下单接口

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("deviceType", "android");//平台android
            jsonObject.put("custname", UserManager.getUserName());//用戶名或者手機號
            jsonObject.put("custid", UserManager.getUserId());
            jsonObject.put("payType", payType);
            jsonObject.put("loginno", UserManager.getLoginNo());
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("balance", Double.valueOf(orderTotalPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(URL).post(body).build();
        Call call = okHttpClient.newCall(request);   //Call是可执行的任务
        Response response = null;
        try {
            response = call.execute();   //同步方式执行Call任务，也可以开启异步回调
        } catch (Exception e) {
            Log.e(ParamConfig.TAG, e.getMessage());
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            String responseTemp = "";
            try {
                responseTemp = response.body().string();  //string()只能调用一次
            } catch (Exception e) {
                Log.e(ParamConfig.TAG, e.getMessage());
            }

            Log.e(ParamConfig.TAG, "OkHttpByPost 接收数据: " + responseTemp);

            // Unlike AliPay, the raw body is returned unparsed, so the caller extracts any fields;
            // it is "" if the body read failed.
            return responseTemp;
        } else {
            Log.e(ParamConfig.TAG, "未知异常:" + response);
            if (response != null) {
                response.close();
            }
            return null;
        }
    }

    /**
     * 余额支付请求
     * @param orderNo
     * @param orderTotalPrice
     * @return
     */
    public  String BalancePay(String orderNo, String orderTotalPrice) {
        // Same body layout as the other payment requests, posted to the web/order/balancePay path.
        String URL = ParamConfig.HTTP_URL + "web/order/balancePay";  //余额支付接口

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("deviceType", "android");//平台android
            jsonObject.put("custname", UserManager.getUserName());//用戶名或者手機號
            jsonObject.put("custid", UserManager.getUserId());
            // Pay type is fixed to "3" here rather than passed in by the caller.
            jsonObject.put("payType", "3");
            jsonObject.put("loginno", UserManager.getLoginNo());
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("balance", Double.valueOf(orderTotalPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(URL).post(body).build();
        Call call = okHttpClient.newCall(request);   //Call是可执行的任务
        Response response = null;
        try {
            response = call.execute();   //同步方式执行Call任务，也可以开启异步回调
        } catch (Exception e) {
            Log.e(ParamConfig.TAG, e.getMessage());
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            String responseTemp = "";
            try {
                responseTemp = response.body().string();  //string()只能调用一次
            } catch (Exception e) {
                Log.e(ParamConfig.TAG, e.getMessage());
            }

            Log.e(ParamConfig.TAG, "OkHttpByPost 余额支付 接收数据: " + responseTemp);

            // Raw body returned as in WXPay; "" if the body could not be read.
            return responseTemp;
        } else {
            Log.e(ParamConfig.TAG, "未知异常:" + response);
            if (response != null) {
                response.close();
            }
            return null;
        }
    }

}
