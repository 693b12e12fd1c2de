package io.fennemex.oversea.distribute;

/**
 * One purchase as the game asks for it (UriHelper.getPurchaseApi).
 */
public class PayParams {
    private String userId;
    private String cpOrderId;
    private String productId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String extension;
    private String notifyUrl;
    private String orderId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCpOrderId() {
        return cpOrderId;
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

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getExtension() {
        return extension;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderId() {
        return orderId;
    }
}
