package io.fennemex.oversea.distribute;

/**
 * The game role reported by submitRoleInfo (UriHelper.getSubmitRoleInfoApi).
 */
public class RoleInfo {
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vip;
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

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }
}
