/*
 * Maps a status object with capitalised JSON keys, Success and Message, onto Java fields through
 * Gson's SerializedName. If Success is absent the boolean stays false, so a missing flag reads as
 * failure.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 携程接口返回的处理状态。
 */
public class ResponseStatus {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
