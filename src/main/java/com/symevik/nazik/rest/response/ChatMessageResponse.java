/*
 * Holds one chat message together with who sent it and a name.
 */
package com.symevik.nazik.rest.response;

/**
 * A chat message. The sender is "user" or "vendor".
 */
public class ChatMessageResponse {

    private String msg;
    /**
     * Expected to be "user" or "vendor", as the class comment says; nothing here rejects other
     * values.
     */
    private String sender;
    /**
     * Has a setter but no getter in this class.
     */
    private String name;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setName(String name) {
        this.name = name;
    }
}
