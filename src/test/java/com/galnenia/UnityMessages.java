package com.galnenia;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What Unity received: the UnityPlayer stand-in logs each message under tag "Unity". */
public final class UnityMessages {
    public static List<String> sent() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
