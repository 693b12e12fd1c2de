/*
 * Gson fills this bean by field name, since no field carries a SerializedName, so JSON keys must
 * match the names exactly, underscores included, and renaming a field changes the key it reads and
 * writes.
 */
package com.obvelix.three.net.bean;

/**
 * Reply of the account server, and the JSON that BridgeManager hands to BridgeCallback.
 */
public class NetResultBean {
    /**
     * A key missing from the JSON leaves an int field at 0 and a String field null.
     */
    private int status;
    private String msg;
    private int type;
    private String account;
    private String token;
    private String name;
    private int is_register;
    private String ab_attr;
    /**
     * Null unless the reply has a data object.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Read under the JSON key is_register, as the field name has no mapping.
     */
    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    /**
     * Read under the JSON key ab_attr.
     */
    public String getAb_attr() {
        return ab_attr;
    }

    public void setAb_attr(String ab_attr) {
        this.ab_attr = ab_attr;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The /upgrade reply: download url, newest versionCode and is_force (0 optional).
     */
    public static class DataBean {
        private String url;
        private int version;
        private int is_force;

        public String getUrl() {
            return url;
        }

        public int getVersion() {
            return version;
        }

        public int getIs_force() {
            return is_force;
        }
    }
}
