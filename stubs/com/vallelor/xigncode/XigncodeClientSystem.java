// Stand-in for the anti-cheat SDK's callback interface, as its callers implement it.
package com.vallelor.xigncode;

public class XigncodeClientSystem {
    public interface Callback {
        int SendPacket(byte[] data);

        void OnHackDetected(int code, String info);

        void OnLog(String message);
    }
}
