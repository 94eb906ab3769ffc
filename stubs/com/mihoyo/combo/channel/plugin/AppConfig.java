// Stand-in for the game's host SDK (not served here; see README): the game Activity that the host set.
package com.mihoyo.combo.channel.plugin;

import android.app.Activity;

public class AppConfig {
    private static Activity gameActivity;

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static Activity gameActivity() {
        return gameActivity;
    }
}
