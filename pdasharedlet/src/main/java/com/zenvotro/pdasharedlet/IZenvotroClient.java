package com.zenvotro.pdasharedlet;

/**
 * IZenvotroClient.java
 *
 * What a ZenvotroComm tells its client of the meeting chat.
 */
public interface IZenvotroClient
{
    public void zenvotroMsgReceived(String toID, String str);
}
