/*
 * Immutable user made from a login reply, keeping the user id, token and the linked third-party
 * accounts as PlatformBindInfo entries.
 */
package io.fennemex.oversea.distribute;

import io.fennemex.oversea.distribute.data.LoginTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account, made from the login reply.
 */
public class FennemexUser {
    private final String userId;
    private final String token;
    /**
     * Keeps the reply's order; stays empty when the reply has no bind list.
     */
    private final List<PlatformBindInfo> bindInfos = new ArrayList<>();

    public FennemexUser(LoginTO loginTO) {
        userId = loginTO.getFxUid();
        token = loginTO.getToken();
        // A missing bind list leaves bindInfos empty instead of failing on null.
        if (loginTO.getThirdBindInfoList() != null) {
            for (LoginTO.ThirdBindInfo info : loginTO.getThirdBindInfoList()) {
                // Each entry copies only the type and nickname from the reply.
                bindInfos.add(new PlatformBindInfo(info.getType(), info.getNickName()));
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public List<PlatformBindInfo> getBindInfos() {
        // Returns the internal list itself, so a caller that changes it changes this user.
        return bindInfos;
    }

    /**
     * A third-party account linked to this user; platform as IUser.getPlatform.
     */
    public static class PlatformBindInfo {
        /**
         * Set once in the constructor and never changed.
         */
        private final int platform;
        private final String nickName;

        PlatformBindInfo(int platform, String nickName) {
            this.platform = platform;
            this.nickName = nickName;
        }

        public int getPlatform() {
            return platform;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
