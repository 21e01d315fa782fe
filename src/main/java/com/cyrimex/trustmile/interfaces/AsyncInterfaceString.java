/*
 * Same callback shape as AsyncInterface, under a method named processFinishString.
 */
package com.cyrimex.trustmile.interfaces;

public interface AsyncInterfaceString {
    void processFinishString(String response, int flag, int code);
}
