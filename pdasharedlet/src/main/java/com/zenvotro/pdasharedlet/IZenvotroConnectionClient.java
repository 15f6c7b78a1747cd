package com.zenvotro.pdasharedlet;

/**
 * What a ZenvotroConnection tells its client: text received from the meeting, and errors.
 */
public interface IZenvotroConnectionClient
{
    public void dataReceived(String oSrc, String oData);

    public void error(String oError);
}
