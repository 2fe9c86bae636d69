/*
 * Message envelope: a protocol name and untyped data, with version "1.0" by default.
 */
package com.cynovex.hall.models.messages;

public class NativeMessage {
    public String version = "1.0";
    public String protocol;
    public Object data;
}
