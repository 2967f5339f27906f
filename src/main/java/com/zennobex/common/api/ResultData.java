/*
 * JSON envelope that maps error_code and error_msg onto errorCode and errorMsg next to a generic
 * data payload. toString prints all three fields.
 */
package com.zennobex.common.api;

import com.google.gson.annotations.SerializedName;

public class ResultData<T> {

    public T data;

    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("error_msg")
    public String errorMsg;

    @Override
    public String toString() {
        return "ResultData{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
