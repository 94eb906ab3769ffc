// Stand-in for the game's host SDK (not served here; see README): the channel values and the role
// that the host set.
package com.mihoyo.combo.channel.plugin;

import java.util.HashMap;
import java.util.Map;

public class ComboConfig {
    private static final Map<String, String> channelValues = new HashMap<>();
    private static RoleData roleData = new RoleData("", "", "", "");

    public static void setChannelValue(String key, String value) {
        channelValues.put(key, value);
    }

    /**
     * Returns "" for a value that the host did not set.
     */
    public static String getChannelValue(String key) {
        return channelValues.getOrDefault(key, "");
    }

    public static void setRoleData(RoleData role) {
        roleData = role;
    }

    public static RoleData getRoleData() {
        return roleData;
    }

    public static class RoleData {
        private final String serverId;
        private final String serverName;
        private final String roleId;
        private final String roleName;

        public RoleData(String serverId, String serverName, String roleId, String roleName) {
            this.serverId = serverId;
            this.serverName = serverName;
            this.roleId = roleId;
            this.roleName = roleName;
        }

        public String getServerId() {
            return serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getRoleName() {
            return roleName;
        }
    }
}
