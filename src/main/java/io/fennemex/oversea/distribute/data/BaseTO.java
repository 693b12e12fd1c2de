/*
 * Gson envelope of each server reply; T is the type of the data object, and isSuccess tells
 * whether data can be used.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

/**
 * Every server reply: {"code":int,"msg":str,"data":{...}}.
 */
public class BaseTO<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    /**
     * Null when the reply has no data, which can happen on failure.
     */
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * A reply without a code key parses as 0 and fails this check unless StatusCode.SUCCESS is
     * also 0.
     */
    public boolean isSuccess() {
        return code == StatusCode.SUCCESS;
    }
}
