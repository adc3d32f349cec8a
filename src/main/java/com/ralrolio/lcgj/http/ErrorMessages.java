/*
 * Maps a status code to a message key; code 0, which the request classes and ResponseCallback
 * report for local and network exceptions, yields the no-internet key.
 */
package com.ralrolio.lcgj.http;

public class ErrorMessages {

    /**
     * The message argument is ignored; e.g. 401 gives the server-down key, while 500 falls through
     * to the generic key.
     */
    public static String getErrorMessage(int code, String message) {
        if (code == 0) {
            return "no_internet";
        } else {
            return getErrorKey(code);
        }

    }

    private static String getErrorKey(int code) {
        switch (code) {
            case 404:
            case 422:
            case 401:
                return "generic_server_down";
            default:
                return "generic_error";
        }
    }



}
