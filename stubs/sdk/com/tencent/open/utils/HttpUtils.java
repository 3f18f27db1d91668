/*
 * Stand-in for the QQ SDK (sign-in service, which cannot be had here): its request exceptions.
 */
package com.tencent.open.utils;

public class HttpUtils {
    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }
}
