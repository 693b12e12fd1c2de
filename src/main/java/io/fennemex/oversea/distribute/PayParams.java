/*
 * Plain bean the game fills for one purchase and passes to pay. FennemexSdkWrapper writes the
 * whole object to the test log through Gson before the purchase, so the field names become JSON
 * keys there and null fields are left out.
 */
package io.fennemex.oversea.distribute;

/**
 * One purchase as the game asks for it (UriHelper.getPurchaseApi).
 */
public class PayParams {
    /**
     * The buyer's account id, as set by the game.
     */
    private String userId;
    /**
     * The game's own order id.
     */
    private String cpOrderId;
    /**
     * The store product the game is selling.
     */
    private String productId;
    /**
     * Server and role fields say which game character the purchase is for.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Free-form extra text passed along with the order.
     */
    private String extension;
    /**
     * Address the game sets for notices about this order.
     */
    private String notifyUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
