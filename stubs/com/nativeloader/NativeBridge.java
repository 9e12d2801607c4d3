// Stand-in for the native loader. The native library that implements the methods declared native
// in ExtendedUnityPlayerActivity, XigncodeDefaultImpl and WBPopupViewer is not part of this source,
// so nothing is registered: calling one of those methods throws UnsatisfiedLinkError.
package com.nativeloader;

public class NativeBridge {
    public static void registerNatives(int index) {
    }

    public static void classesab0(int index) {
    }
}
