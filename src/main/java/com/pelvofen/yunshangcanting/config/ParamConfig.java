package com.pelvofen.yunshangcanting.config;

/**
 * App-wide settings. The server, image and weather addresses, the city and the sign-in ids are read
 * at start from the assets file config.properties (see MyCustomApplication); the weather and
 * network fields are filled while the app runs.
 */
public class ParamConfig {
    public static final String TAG = "yunshangcanting";

    public static String HTTP_URL;
    public static String HTTP_IMG_URL;
    public static String WEATHER_URL;
    public static String CITY_NAME;

    public static String QQ_APPID;
    public static String WX_APPID;
    public static String WX_APPKEY;

    /** First forecast day's weather word, e.g. 多云; empty until the weather has been read. */
    public static String DayType = "";
    /** Current temperature. */
    public static String WenDu = "";

    /** -1 no network, 0 mobile, 1 wifi. */
    public static int NET_STATE = -1;
}
