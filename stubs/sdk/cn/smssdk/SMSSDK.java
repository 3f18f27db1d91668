/*
 * Stand-in for the SMS SDK (no SMS can be sent here): a code request reports its failure to every
 * registered handler, as the SDK does when sending fails.
 */
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static synchronized void getVerificationCode(String country, String phone) {
        for (EventHandler handler : new ArrayList<>(handlers)) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("no SMS can be sent to +" + country + " " + phone));
        }
    }
}
