package com.zenvotro.pdasharedlet;

/**
 * ZenvotroComm puts a PDA user into the meeting chat through a ZenvotroConnection: lines of the
 * PDA user go to the meeting, and once the user joined, the meeting's lines go to the PDA.
 */
public class ZenvotroComm implements IZenvotroConnectionClient
{
    private IZenvotroClient client;
    private ZenvotroConnection connection = null;
    private String userName = "";
    private String nickname = "";
    private boolean joined = false;

    public ZenvotroComm(IZenvotroClient client)
    {
        this.client = client;
    }

    public void connect(String userName, String password, String resource)
    {
        this.userName = userName;
        this.nickname = userName;
        connection = new ZenvotroConnection(this);
    }

    public void zenvotroChatJoin(String userName, String chatroomName, String nicknameChatroom,
                                 String creationName)
    {
        nickname = nicknameChatroom;
        joined = true;
    }

    /**
     * Sends the line msgBody into the meeting chat under the user's nickname.
     */
    public void sendMsg(String toID, String myID, String msgBody, String msgBodyMain)
    {
        if (connection != null) {
            connection.broadcastMessage("textchat\0" + nickname + "\0" + myID + "\0" + msgBody);
        }
    }

    public void disconnect()
    {
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
        joined = false;
    }

    public void dataReceived(String oSrc, String oData)
    {
        if (joined) {
            client.zenvotroMsgReceived(userName, oSrc + oData);
        }
    }

    public void error(String oError)
    {
        System.out.println("[PDA-CHAT] " + oError);
    }
}
