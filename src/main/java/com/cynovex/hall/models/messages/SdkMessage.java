/*
 * Reply sent to the game: provider and name identify the event, code holds one of the four CODE_
 * values, and msg and raw carry optional details.
 */
package com.cynovex.hall.models.messages;

import com.google.gson.JsonObject;

public class SdkMessage {
    public static final int CODE_OK = 0;        //成功
    public static final int CODE_FAILED = 1;    //失败
    public static final int CODE_CANCELED = 2;  //取消
    public static final int CODE_BUSY = 3;      //忙

    public String provider;
    public String name;

    public int code;
    public String msg;
    public JsonObject raw;

    public SdkMessage(String provider, String name) {
        this.provider = provider;
        this.name = name;
    }
}
