// Stand-in for AppGallery Connect (not served here; see README): keeps the app's config overlay
// until HMS reads it at init.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private static Context context;
    private static LazyInputStream overlay;

    public static AGConnectServicesConfig fromContext(Context appContext) {
        context = appContext;
        return new AGConnectServicesConfig();
    }

    public void overlayWith(LazyInputStream input) {
        overlay = input;
    }

    /**
     * The overlay's text, or null when there is none.
     */
    public static String read() {
        if (overlay == null) {
            return null;
        }
        try (InputStream in = overlay.get(context)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
