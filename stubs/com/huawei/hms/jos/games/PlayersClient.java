// Stand-in for Huawei Mobile Services game services (not served here; see README): the signed-in
// player, its anti-addiction record and its saved role.
package com.huawei.hms.jos.games;

import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.HmsStandIn;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayerRoleInfo;

public class PlayersClient {
    private static final int NEW_PLAYER_LEVEL = 1;

    public Task<Player> getGamePlayer(boolean isRequirePlayerSign) {
        ApiException failure = HmsStandIn.gameCallFailure("getGamePlayer");
        if (failure != null) {
            return Task.failure(failure);
        }
        // isRequirePlayerSign is ignored and the level is always 1, where HMS reports the player's
        // own level.
        return Task.success(new Player(HmsStandIn.signedIn.getOpenId(), NEW_PLAYER_LEVEL, String.valueOf(System.currentTimeMillis())));
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        ApiException failure = HmsStandIn.gameCallFailure("getPlayerExtraInfo");
        if (failure != null) {
            return Task.failure(failure);
        }
        int minutes = HmsStandIn.recordMinutes != null ? HmsStandIn.recordMinutes
                : (int) ((System.currentTimeMillis() - HmsStandIn.readySince) / 60000);
        return Task.success(new PlayerExtraInfo(HmsStandIn.recordRealName, HmsStandIn.recordAdult, HmsStandIn.signedIn.getOpenId(), minutes));
    }

    public Task<Void> savePlayerRole(PlayerRoleInfo roleInfo) {
        ApiException failure = HmsStandIn.gameCallFailure("savePlayerRole");
        if (failure != null) {
            return Task.failure(failure);
        }
        HmsStandIn.savedRole = roleInfo;
        Log.i("HMS", "player role saved: " + roleInfo);
        return Task.success(null);
    }
}
