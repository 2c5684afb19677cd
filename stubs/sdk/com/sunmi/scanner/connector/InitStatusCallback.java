// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.scanner.connector;

public interface InitStatusCallback {
    void onSuccess();

    void onFail(String code);
}
