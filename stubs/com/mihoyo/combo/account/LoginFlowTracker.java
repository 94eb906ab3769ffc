// Stand-in for the game's host SDK (not served here; see README): the login flow's error reports, logged.
package com.mihoyo.combo.account;

import com.mihoyo.combo.channel.plugin.ChannelLog;

public enum LoginFlowTracker {
    INSTANCE;

    public void channelErrorReport(int code, String msg) {
        ChannelLog.w("channel error " + code + ": " + msg);
    }
}
