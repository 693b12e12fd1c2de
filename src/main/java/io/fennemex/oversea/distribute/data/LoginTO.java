/*
 * Gson-mapped result of the login call: the platform uid and token, lists of bound third-party
 * accounts and payment channels, an unblock time, a registration flag and a support email.
 * ThirdBindInfo describes one bound account by an integer type, nickname, email and openId.
 * Getters and setters only pass values through, with no checks.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 登录接口的返回
 */
public class LoginTO {
    @SerializedName("fxUid")
    private String fxUid;
    @SerializedName("token")
    private String token;
    @SerializedName("thirdBindInfoList")
    private List<ThirdBindInfo> thirdBindInfoList;
    /**
     * The JSON keys pcList and relieveTime map to payChannelList and unblockTime, so the Java
     * names do not match the wire names.
     */
    @SerializedName("pcList")
    private List<PChannel> payChannelList;
    @SerializedName("relieveTime")
    private long unblockTime;
    /**
     * The field named isRegist gets the accessors isRegist and setRegist, following bean style for
     * booleans, while the annotation keeps the JSON key isRegist. A missing key reads as false.
     */
    @SerializedName("isRegist")
    private boolean isRegist;
    @SerializedName("customerServiceEmail")
    private String customerServiceEmail;

    public String getFxUid() {
        return fxUid;
    }

    public void setFxUid(String fxUid) {
        this.fxUid = fxUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ThirdBindInfo> getThirdBindInfoList() {
        return thirdBindInfoList;
    }

    public void setThirdBindInfoList(List<ThirdBindInfo> thirdBindInfoList) {
        this.thirdBindInfoList = thirdBindInfoList;
    }

    public List<PChannel> getPayChannelList() {
        return payChannelList;
    }

    public void setPayChannelList(List<PChannel> payChannelList) {
        this.payChannelList = payChannelList;
    }

    public long getUnblockTime() {
        return unblockTime;
    }

    public void setUnblockTime(long unblockTime) {
        this.unblockTime = unblockTime;
    }

    public boolean isRegist() {
        return isRegist;
    }

    public void setRegist(boolean regist) {
        isRegist = regist;
    }

    public String getCustomerServiceEmail() {
        return customerServiceEmail;
    }

    public void setCustomerServiceEmail(String customerServiceEmail) {
        this.customerServiceEmail = customerServiceEmail;
    }

    public static class ThirdBindInfo {
        /**
         * type is a bare int with no enum here, and it stays 0 when the key is missing.
         */
        @SerializedName("type")
        private int type;
        @SerializedName("nickName")
        private String nickName;

        @SerializedName("email")
        private String email;

        /**
         * Null when absent, like the other String fields.
         */
        @SerializedName("openId")
        private String openId;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }
    }
}
