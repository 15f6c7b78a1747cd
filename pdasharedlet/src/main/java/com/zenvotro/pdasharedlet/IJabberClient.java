/*
 * Callbacks that a JabberComm makes from its reader thread, one or more for each stanza the server
 * sends.
 */
package com.zenvotro.pdasharedlet;

/**
 * IJabberClient.java
 *
 * What a JabberComm tells its client of the stanzas the Jabber server sends.
 */
public interface IJabberClient
{
    public void msgReceived(String fromID, String toID, String subject, String msgBody, String msgBodyMain);

    /**
     * JabberComm passes an empty rosterName, rosterGroup and ipAddress, passes "available" when
     * the stanza has no type, and puts the show text in rosterType.
     */
    public void presenceReceived(String rosterName, String rosterGroup, String toID, String fromID,
                                 String statusType, String rosterType, String statusText, String ipAddress);

    public void infoQueryReceived(String receiverID, String contactXSBuffer, String contactIDBuffer,
                                  String contactGroupName, String contactRosterXSBuffer,
                                  String contactaccessXSBuffer, String contactIPAddress);

    public void unsupportedTag(String info, String xmlTag);

    public void rawXML(String streamReceived);

    public void error(String errorMsg);

    /**
     * Called once when the server ends the stream, but not after disconnect or logoff.
     */
    public void connectionClosed();
}
