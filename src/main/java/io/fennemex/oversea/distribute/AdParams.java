/*
 * Plain bean filled by the game for one rewarded-ad show and passed to showAd. FennemexSdkWrapper
 * writes the whole object to the test log through Gson before the show, so each field name appears
 * there as a JSON key and unset fields are left out as null.
 */
package io.fennemex.oversea.distribute;

/**
 * One ad show: the game's order and role, sent with the ad order (UriHelper.getCreateAdOrderApi).
 */
public class AdParams {
    /**
     * Set by the game with setAdUnitId; showAd reads it through the getter.
     */
    private String adUnitId;
    /**
     * Can be set by the game before the show.
     */
    private String fxOrderId;
    /**
     * The game's own order id, kept apart from fxOrderId.
     */
    private String cpOrderId;
    /**
     * Free-form extra text the game attaches to the show.
     */
    private String ext;
    /**
     * Role and server fields identify the player the ad is shown to.
     */
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Has only a getter here, so it stays null unless Gson or another writer fills it.
     */
    private String notifyUrl;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getFxOrderId() {
        return fxOrderId;
    }

    public void setFxOrderId(String fxOrderId) {
        this.fxOrderId = fxOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
