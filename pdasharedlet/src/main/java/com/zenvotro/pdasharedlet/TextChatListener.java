package com.zenvotro.pdasharedlet;

/**
 * Told by a ZenvotroConnection when a new chat line came in.
 */
public interface TextChatListener
{
    public void newTextChatComing();
}
