/*
 * Callback that receives a finished response text with an integer flag and a code.
 */
package com.cyrimex.trustmile.interfaces;

public interface AsyncInterface {
    void processFinish(String response, int flag, int code);
}
