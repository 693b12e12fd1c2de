/*
 * Plain bean for the game character reported through submitRoleInfo; FennemexSdkWrapper serializes
 * it with Gson into the test log before the call, so field names, including the upper-case ID
 * spelling, are the JSON keys.
 */
package io.fennemex.oversea.distribute;

/**
 * The game role reported by submitRoleInfo (UriHelper.getSubmitRoleInfoApi).
 */
public class RoleInfo {
    /**
     * The ID fields are spelled serverID and roleID, unlike serverId in PayParams and AdParams.
     */
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Held as text, not a number, so any level format the game uses passes through unchanged.
     */
    private String roleLevel;
    /**
     * Also text.
     */
    private String vip;
    /**
     * Both times are longs that stay 0 until the game sets them; the unit is whatever the game
     * supplies.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }
}
