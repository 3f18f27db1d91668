/*
 * Stand-in for the SMS SDK (no SMS can be sent here): the callback the app registers.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
