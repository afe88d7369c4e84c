// Stand-in for lzyzsd JsBridge BridgeHandler: Java code the page calls by name (or by default).
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
