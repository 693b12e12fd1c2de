/*
 * Gson bean for a notice with a title and content.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

public class NoticeTO {
    @SerializedName("title")
    private String title;
    /**
     * HTML.
     */
    @SerializedName("content")
    private String content;

    /**
     * Null when the reply lacks a title.
     */
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
