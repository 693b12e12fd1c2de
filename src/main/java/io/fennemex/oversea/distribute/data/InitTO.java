/*
 * Gson-mapped response of an init call, carrying a list of ClientInternationalTO.Pair entries, a
 * list of NoticeTO notices and an integer start mode; getters hand back the parsed references
 * unchanged.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitTO {
    @SerializedName("clientInternational")
    private List<ClientInternationalTO.Pair> clientInternational;

    @SerializedName("noticeList")
    private List<NoticeTO> noticeList;

    /**
     * Stays 0 when the key is absent; its key name matches the dg_startNewGameMode preference key
     * in Constants.
     */
    @SerializedName("startNewGameMode")
    private int startNewGameMode;

    public List<ClientInternationalTO.Pair> getClientInternational() {
        return clientInternational;
    }

    public void setClientInternational(List<ClientInternationalTO.Pair> clientInternational) {
        this.clientInternational = clientInternational;
    }

    public List<NoticeTO> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<NoticeTO> noticeList) {
        this.noticeList = noticeList;
    }

    public int getStartNewGameMode() {
        return startNewGameMode;
    }

    public void setStartNewGameMode(int startNewGameMode) {
        this.startNewGameMode = startNewGameMode;
    }
}
