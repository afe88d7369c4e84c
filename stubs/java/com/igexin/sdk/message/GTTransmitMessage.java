// Stand-in for the Getui push SDK GTTransmitMessage: a pass-through ("transmission") message and
// its payload bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
