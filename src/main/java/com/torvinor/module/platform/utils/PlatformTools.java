/*
 * Gives plug-in code one static entry point for log-server reports, passing the map unchanged to
 * ChannelNetRequest.
 */
package com.torvinor.module.platform.utils;

import com.mihoyo.combo.channel.plugin.ChannelNetRequest;

import java.util.Map;

public class PlatformTools {

    /**
     * Hands the report on to the host's log server.
     */
    public static void kibanaReport(Map<String, Object> params) {
        ChannelNetRequest.kibanaDataReport(params);
    }
}
