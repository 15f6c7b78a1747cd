/*
 * Speaks the Jabber client protocol over one socket. connect opens the stream and starts a daemon
 * reader thread; each other call builds one stanza as text and writes it through send, which
 * returns 1 when it is written and 0 when there is no connection or the write fails. The reader
 * splits the incoming stream into stanzas by counting tag depth, parses each stanza with DOM and
 * calls the IJabberClient. The socket and its writer are shared by the callers' threads and the
 * reader under the object's lock; disconnect clears both, which also tells the reader that its end
 * was asked for.
 */
package com.zenvotro.pdasharedlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * JabberComm.java
 *
 * IMNet's own Jabber client, over a socket to a Jabber server. Each call sends its stanza and
 * returns 1 when it was sent, else 0. A reader thread turns each stanza the server sends into a
 * call of the IJabberClient.
 */
public class JabberComm implements Runnable
{
    private IJabberClient client;
    private Socket socket = null;
    private Writer out = null;
    private String server = "";
    private int idCount = 0;

    public JabberComm(IJabberClient client)
    {
	this.client = client;
    }

    // --------------------------------------------------------------- connection
    /**
     * Opens the stream to the server (without a version, so that the server offers the
     * jabber:iq:auth log on).
     */
    public int connect(String servername, String username, int serverport)
    {
	try {
	    // Closes any earlier connection first; that connection's reader then sees its socket
	    // replaced and ends without calling connectionClosed.
	    disconnect();
	    Socket s = new Socket(servername, serverport);
	    server = servername;
	    // Socket and writer are set together under the lock, so send and disconnect see them
	    // change together.
	    synchronized (this) {
		socket = s;
		out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
	    }
	    // The reader is started only after socket is set, because run reads that field to find its
	    // stream; as a daemon thread it does not keep the JVM alive.
	    Thread reader = new Thread(this, "jabber reader");
	    reader.setDaemon(true);
	    reader.start();
	    return send("<?xml version='1.0'?><stream:stream to='" + esc(servername)
			+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
	} catch (IOException e) {
	    // A failed connect reports through error and returns 0, and by then the earlier connection
	    // is already closed.
	    client.error("can not connect to " + servername + ":" + serverport + " " + e.getMessage());
	    return 0;
	}
    }

    public synchronized int disconnect()
    {
	if (socket == null) {
	    return 0;
	}
	try {
	    // Closing the socket makes a read blocked in the reader fail, which ends run.
	    socket.close();
	} catch (IOException e) {
	}
	socket = null;
	out = null;
	return 1;
    }

    public int logoff()
    {
	// The unavailable presence and the stream's close tag go out in one write; the result is that
	// of the send, not of disconnect.
	int sent = send("<presence type='unavailable'/></stream:stream>");
	disconnect();
	return sent;
    }

    /**
     * Synchronized so that stanzas written from several threads never interleave and a concurrent
     * disconnect cannot null the writer in the middle of a write.
     */
    private synchronized int send(String xml)
    {
	if (out == null) {
	    return 0;
	}
	try {
	    out.write(xml);
	    out.flush();
	    return 1;
	} catch (IOException e) {
	    return 0;
	}
    }

    private synchronized String nextID()
    {
	// Ids run pda1, pda2 and so on for each JabberComm object.
	return "pda" + (++idCount);
    }

    /**
     * Escapes the five XML special characters, so the result can go both in text and in quoted
     * attribute values; for example a&b becomes a&amp;b.
     */
    private static String esc(String s)
    {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '<') b.append("&lt;");
	    else if (c == '>') b.append("&gt;");
	    else if (c == '&') b.append("&amp;");
	    else if (c == '\'') b.append("&apos;");
	    else if (c == '"') b.append("&quot;");
	    else b.append(c);
	}
	return b.toString();
    }

    /** The element with the text, or nothing for an empty text. */
    private static String element(String name, String text)
    {
	return text.length() == 0 ? "" : "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    /** The attribute with the value, or nothing for an empty value. */
    private static String attribute(String name, String value)
    {
	return value.length() == 0 ? "" : " " + name + "='" + esc(value) + "'";
    }

    private int query(String type, String to, String xmlns, String content)
    {
	// type, xmlns and content are inserted unescaped; content must already be XML, as built by
	// element and attribute.
	return send("<iq type='" + type + "' id='" + nextID() + "'" + attribute("to", to) + "><query xmlns='"
		    + xmlns + "'>" + content + "</query></iq>");
    }

    // --------------------------------------------------------------- account
    public int logon(String username, String password, String resource)
    {
	return query("set", "", "jabber:iq:auth", element("username", username)
		     + element("password", password) + element("resource", resource));
    }

    public int createNewAccount(String username, String password, String email)
    {
	return query("set", "", "jabber:iq:register", element("username", username)
		     + element("password", password) + element("email", email));
    }

    // --------------------------------------------------------------- presence and roster
    public int setAvailable(boolean available)
    {
	return send(available ? "<presence/>" : "<presence type='unavailable'/>");
    }

    public int sendPresence(String rosterName, String rosterGroup, String rosterType, String statusType,
			    String showType, String statusText)
    {
	return send("<presence" + attribute("to", rosterName) + attribute("type", statusType) + ">"
		    + element("show", showType) + element("status", statusText) + "</presence>");
    }

    public int sendRosterRequest(String type)
    {
	return query(type, "", "jabber:iq:roster", "");
    }

    public int sendRosterSet(String rosterName, String rosterGroup, String rosterNick)
    {
	return sendRosterSet(rosterName, rosterGroup, rosterNick, "");
    }

    /** rosterGroups: more groups, comma-separated. */
    public int sendRosterSet(String rosterName, String rosterGroup, String rosterNick, String rosterGroups)
    {
	String groups = element("group", rosterGroup);
	// Example: rosterGroup Work and rosterGroups "Friends, Family" give three group elements,
	// Work, Friends and Family. StringTokenizer skips empty tokens between commas, and a blank
	// token trims to empty, which element drops.
	java.util.StringTokenizer st = new java.util.StringTokenizer(rosterGroups, ",");
	while (st.hasMoreTokens()) {
	    groups += element("group", st.nextToken().trim());
	}
	// The jid attribute is always written, even when it is empty, unlike the optional name.
	return query("set", "", "jabber:iq:roster", "<item jid='" + esc(rosterName) + "'"
		     + attribute("name", rosterNick) + ">" + groups + "</item>");
    }

    public int sendUnsubscribe(String fromID, String rosterName)
    {
	return send("<presence to='" + esc(rosterName) + "' type='unsubscribe'/>");
    }

    // --------------------------------------------------------------- messages
    public int sendMsg(String toID, String fromID, String subject, String msgBody, String msgType)
    {
	return send("<message to='" + esc(toID) + "'" + attribute("type", msgType) + ">"
		    + element("subject", subject) + element("body", msgBody) + "</message>");
    }

    public int sendAgentsRequest(String fromID, String toID)
    {
	return query("get", toID, "jabber:iq:agents", "");
    }

    public int sendRawXML(String rawXML)
    {
	return send(rawXML);
    }

    public int conferenceBrowse(String server, String gatewayName, String userName, String resource)
    {
	return query("get", gatewayName.length() > 0 ? gatewayName : server, "jabber:iq:browse", "");
    }

    // --------------------------------------------------------------- group chat
    private static final String MUC = "<x xmlns='http://jabber.org/protocol/muc'/>";

    public int groupChatJoin(String userName, String chatroomName, String nicknameChatroom)
    {
	// The room JID with the nickname as resource is escaped as a whole, and the muc x element
	// marks the presence as a group chat join.
	return send("<presence to='" + esc(chatroomName + "/" + nicknameChatroom) + "'>" + MUC + "</presence>");
    }

    public int groupChatEnter2(String roomName, String userName)
    {
	return send("<presence to='" + esc(roomName + "/" + userName) + "'>" + MUC + "</presence>");
    }

    public int groupChatEnter(String roomName, String roomID, String password)
    {
	return send("<presence to='" + esc(roomName + "/" + roomID) + "'><x xmlns='http://jabber.org/protocol/muc'>"
		    + element("password", password) + "</x></presence>");
    }

    /** Takes the nickname in the room (action true) or leaves it with the comment. */
    public int groupChatNick(String roomName, String roomID, String nickname, String nicknameChatroom,
			     String nicknameChatroomComment, boolean nicknameAction)
    {
	// With nicknameAction false, the same presence carries type unavailable and so leaves the
	// room.
	return send("<presence to='" + esc(roomName + "/" + nicknameChatroom) + "'"
		    + (nicknameAction ? "" : " type='unavailable'") + ">"
		    + element("status", nicknameChatroomComment) + "</presence>");
    }

    public int groupChatLeave(String roomName, String nickname, String exitReason)
    {
	return send("<presence to='" + esc(roomName + "/" + nickname) + "' type='unavailable'>"
		    + element("status", exitReason) + "</presence>");
    }

    public int groupChatSubscribe(String roomName, String nickname, String subJID)
    {
	return send("<presence to='" + esc(subJID) + "' type='subscribe'/>");
    }

    public int groupChatInvite(String roomName, String nickname, String reason, String subJID)
    {
	return send("<message to='" + esc(roomName) + "'><x xmlns='http://jabber.org/protocol/muc#user'>"
		    + "<invite to='" + esc(subJID) + "'>" + element("reason", reason) + "</invite></x></message>");
    }

    public int groupChatMsg(String roomName, String chatSubject, String msgBody, String nickname)
    {
	return send("<message to='" + esc(roomName) + "' type='groupchat'>" + element("subject", chatSubject)
		    + element("body", msgBody) + "</message>");
    }

    public int groupChatMsgPrivate(String roomName, String chatSubject, String msgBody, String nickname,
				   String privateNickname)
    {
	return send("<message to='" + esc(roomName + "/" + privateNickname) + "' type='chat'>"
		    + element("subject", chatSubject) + element("body", msgBody) + "</message>");
    }

    // --------------------------------------------------------------- what the server sends
    /**
     * Reads the server's stream and hands each stanza, the direct children of stream:stream, to
     * the client; tells it when the stream ends.
     */
    public void run()
    {
	// Keeps the socket this reader was started for, so that at the end it can tell whether
	// disconnect or a new connect has replaced it.
	Socket s = socket;
	try {
	    Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
	    StringBuffer stanza = new StringBuffer();
	    // depth is 0 before the stream opens, 1 at stream level, and higher inside a stanza.
	    int depth = 0;
	    int c;
	    while ((c = in.read()) != -1) {
		if (c != '<') {
		    // Text is kept only inside a stanza, so whitespace between stanzas is dropped; it is
		    // kept raw, with its entities undecoded, for the parser.
		    if (depth > 1) {
			stanza.append((char) c);
		    }
		    continue;
		}
		StringBuffer tag = new StringBuffer("<");
		char quote = 0;
		// Reads up to the closing >, ignoring any > inside a quoted attribute value.
		while ((c = in.read()) != -1) {
		    tag.append((char) c);
		    if (quote != 0 && c == quote) quote = 0;
		    else if (quote == 0 && (c == '\'' || c == '"')) quote = (char) c;
		    else if (quote == 0 && c == '>') break;
		}
		String t = tag.toString();
		if (t.startsWith("<?") || t.startsWith("<!")) {
		    continue;
		}
		if (t.startsWith("</")) {
		    depth--;
		    if (depth > 0) {
			stanza.append(t);
		    }
		    // Back at depth 1, the stanza is complete. Example: for
		    // <message><body>hi</body></message>, depth goes from 1 to 2 to 3, then </body> brings
		    // it to 2 and </message> to 1, which sends the stanza on.
		    if (depth == 1) {
			dispatch(stanza.toString());
			stanza.setLength(0);
		    }
		    // The server's </stream:stream> brings depth to 0 and ends the reading.
		    if (depth == 0) {
			break;
		    }
		} else if (t.startsWith("<stream:stream")) {
		    depth = 1;
		} else if (t.endsWith("/>")) {
		    stanza.append(t);
		    // An empty-element tag at stream level, such as <presence/>, is a whole stanza by
		    // itself.
		    if (depth == 1) {
			dispatch(stanza.toString());
			stanza.setLength(0);
		    }
		} else {
		    stanza.append(t);
		    depth++;
		}
	    }
	} catch (IOException e) {
	}
	synchronized (this) {
	    // A socket that is replaced or cleared means the end was asked for through this object, so
	    // the client is not told.
	    if (socket != s) {
		return; // closed here, by disconnect or logoff
	    }
	}
	// Otherwise the server or the network ended the stream, and the state is cleared before the
	// client hears of it.
	disconnect();
	client.connectionClosed();
    }

    private static String attr(Element e, String name)
    {
	return e.getAttribute(name);
    }

    /** The text of the first child element of that name, "" when there is none. */
    private static String child(Element e, String name)
    {
	NodeList l = e.getElementsByTagName(name);
	// getElementsByTagName searches all descendants in document order, so this is the first match
	// at any depth, with all its text joined.
	return l.getLength() == 0 ? "" : l.item(0).getTextContent();
    }

    private void dispatch(String xml)
    {
	// Every stanza goes to rawXML first, even one that then fails to parse.
	client.rawXML(xml);
	Element e;
	try {
	    // Each stanza is parsed on its own. The default factory is not namespace aware, so a
	    // prefixed name such as stream:error parses without its declaration and keeps its prefix
	    // in getTagName.
	    e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
		.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	} catch (Exception ex) {
	    client.unsupportedTag("not well-formed", xml);
	    return;
	}
	String name = e.getTagName();
	// Errors are checked first, so a message, presence or iq of type error reaches only error.
	if (name.equals("stream:error") || attr(e, "type").equals("error")) {
	    client.error(xml);
	} else if (name.equals("message")) {
	    client.msgReceived(attr(e, "from"), attr(e, "to"), child(e, "subject"), child(e, "body"),
			       attr(e, "type"));
	} else if (name.equals("presence")) {
	    String type = attr(e, "type").length() == 0 ? "available" : attr(e, "type");
	    client.presenceReceived("", "", attr(e, "to"), attr(e, "from"), type, child(e, "show"),
				    child(e, "status"), "");
	} else if (name.equals("iq")) {
	    NodeList items = e.getElementsByTagName("item");
	    NodeList queries = e.getElementsByTagName("query");
	    String xmlns = queries.getLength() == 0 ? "" : ((Element) queries.item(0)).getAttribute("xmlns");
	    // A roster query with items makes one call for each item, passing only that item's first
	    // group; any other iq makes a single call with its id, sender, query namespace and type.
	    if (xmlns.equals("jabber:iq:roster") && items.getLength() > 0) {
		for (int i = 0; i < items.getLength(); i++) {
		    Element item = (Element) items.item(i);
		    client.infoQueryReceived(attr(e, "to"), attr(item, "name"), attr(item, "jid"),
					     child(item, "group"), attr(item, "subscription"), attr(item, "ask"), "");
		}
	    } else {
		client.infoQueryReceived(attr(e, "to"), attr(e, "id"), attr(e, "from"), "", xmlns,
					 attr(e, "type"), "");
	    }
	} else {
	    // Any other stanza name goes to unsupportedTag with the whole text.
	    client.unsupportedTag(name, xml);
	}
    }
}
