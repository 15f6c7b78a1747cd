package com.zenvotro.gxo;

/**
 * Stand-in for the host text message (body type 1).
 */
public class GMS_TextMessage extends GMS_Message {
    private String text;

    GMS_TextMessage(short messageType) {
        super(messageType);
    }

    public String getText() throws GXO_Exception {
        return text;
    }

    public void setText(String text) throws GXO_Exception {
        this.text = text;
    }
}
