// Stand-in for Huawei Mobile Services game services (not served here; see README): a player, signed by HMS.
package com.huawei.hms.jos.games.player;

import com.huawei.hms.HmsStandIn;

public class Player {
    private final String playerId;
    private final int level;
    private final String signTs;

    public Player(String playerId, int level, String signTs) {
        this.playerId = playerId;
        this.level = level;
        this.signTs = signTs;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getLevel() {
        return level;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        // Signed locally by HmsStandIn.sign, not by HMS's server.
        return HmsStandIn.sign(playerId + level + signTs);
    }
}
