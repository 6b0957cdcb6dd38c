/*
 * Receives a scan's outcome: a ScanResult on success, or a failure message.
 */
package com.syderix;

public abstract class ScanCallBack {

    public abstract void onSuccess(ScanResult result);

    public abstract void onFail(String msg);
}
