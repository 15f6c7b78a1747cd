package com.zenvotro.pdasharedlet;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* IMNet.java
*
* Accepts event messages from the PAdaptor, dispatches them to the Jabber and Zenvotro
* connections, and relays received events back to the adaptor.
*/
public class IMNet implements Config, IJabberClient, IZenvotroClient
{

    /**
     * These are static, so each new IMNet replaces the connections and the parent for every
     * instance.
     */
    public static JabberComm moJabberComm = null;
    public static ZenvotroComm zenvotroComm = null;
    public static TestConnect testConnect = null;
    private String eventString="";
    /**
     * result holds the result of the last Jabber call. Only events 01, 99, 03 and 12 send it back to
     * the adaptor.
     */
    private static int result = 0;
    private static int rosterResult = 0;

    private static int infoQueryCount = 0;

    protected Hashtable message = new Hashtable();
    protected static PAdaptor parent;

    /**
     * Keeps the table, then dispatches on "eid" with its '\0'-separated payload "edata".
     */
    public void getMessage(Hashtable mesg)
    {
	message = mesg;

	String eid = (String)message.get("eid");
	String edata  = (String)message.get("edata");
	read(eid,edata);
    }

    // Constructor
    public IMNet(PAdaptor pParent)
    {
	parent = pParent;
	moJabberComm  = new JabberComm(this);
	zenvotroComm = new ZenvotroComm(this);
	if (testConnect == null) {
	    testConnect = new TestConnect(this);
	}
    }//-constructor

    /**
     * edata fields are '\0'-separated. StringTokenizer skips empty tokens, so senders encode an
     * empty field as a single space, which several handlers turn back into "". In looping
     * handlers, each full group of fields makes one call, and only the last one stays in result.
     * A group with too few fields throws NoSuchElementException. An unknown eid resets result to 0.
     */
    static void read(String eid,String edata)
    {

	// "01" and "99" are handled identically. Each server, user and port triple connects, for
	// example "host", "me", "5222". A non-numeric port throws NumberFormatException.
	if (eid.equals("01"))
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    while (st.hasMoreTokens()) 
	    {
		String servername    = st.nextToken();	
		String username     = st.nextToken();
		int serverport    = Integer.parseInt(st.nextToken());

		result = moJabberComm.connect(servername,username,serverport);
	    } //- while more tokens;
	    // The reply is result in decimal, for example "1".
	    send(Integer.toString(result));
	}//- if eid.equals("01")
	
	else if (eid.equals("99"))
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String servername    = st.nextToken();	
		String username     = st.nextToken();
		int serverport    = Integer.parseInt(st.nextToken());

		result = moJabberComm.connect(servername,username,serverport);
	    } //- while more tokens;
	    send(Integer.toString(result));
	}//-if eid.equals("99")

	else if (eid.equals("02"))
	{
	    result = moJabberComm.disconnect();
	}//- if eid.equals("02")

	else if (eid.equals("03"))
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    while (st.hasMoreTokens()) 
	    {
		String username    = st.nextToken();	
		String password     = st.nextToken();
		String resource    = st.nextToken();

		result = moJabberComm.logon(username,password,resource);
	    } //- while more tokens;
	    send(Integer.toString(result));
	}//- if eid.equals("03")

	else if (eid.equals("04"))
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    while (st.hasMoreTokens()) 
	    {
		String username    = st.nextToken();	
		String password     = st.nextToken();
		String email    = st.nextToken();

		result = moJabberComm.createNewAccount(username,password,email);
	    } //- while more tokens;
	}//- if eid.equals("04")

	else if (eid.equals("05")) // logoff normal jabber comm
	{
	    // The testing flag is cleared first, so connectionClosed, which checks
	    // testConnect.testing(), does not probe the connection while logging off.
	    testConnect.testing(false);
	    result = moJabberComm.logoff();
	}//- if eid.equals("05")

	else if (eid.equals("85"))
	{
	    zenvotroComm.disconnect();
	}//- if eid.equals("85")

	else if (eid.equals("55")) // start connection testing
	{
	    testConnect.testing(true);
	    // start is called only while getStarted() is false, so a later "55" only switches testing
	    // back on.
	    if ( !testConnect.getStarted() )
	    {
		testConnect.start();
	    }
	}//- if eid.equals("55")

	else if (eid.equals("06"))
	{
	    boolean avail;
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    while (st.hasMoreTokens()) 
	    {
		// Any value other than exactly "true" means unavailable.
		String availStr    = st.nextToken();	

		if (availStr.equals("true"))
		{
		    avail = true;
		}
		else
		{
		    avail = false;
		}

		result = moJabberComm.setAvailable(avail);
	    } //- while more tokens;
	}//- if eid.equals("06")

	else if (eid.equals("07"))
	{
	    String rosterName, rosterGroup, rosterType, statusType, showType, statusText;
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    // Exactly six fields are read once, with no loop. Extra fields are ignored.
	    rosterName    = st.nextToken();	
	    rosterGroup     = st.nextToken();
	    rosterType     = st.nextToken();	
	    statusType     = st.nextToken();	
	    showType     = st.nextToken();	
	    statusText     = st.nextToken();	
	    if (rosterName.equals(" ") )
	    {
		rosterName = "";
	    }
	    if (rosterGroup.equals(" ") )
	    {
		rosterGroup = "";
	    }
	    if (rosterType.equals(" ") )
	    {
		rosterType = "";
	    }
	    if (statusType.equals(" ") )
	    {
		statusType = "";
	    }
	    if (showType.equals(" ") )
	    {
		showType = "";
	    }
	    if (statusText.equals(" ") )
	    {
		statusText = "";
	    }

	    // The result goes to rosterResult, not result.
	    rosterResult = moJabberComm.sendPresence(rosterName, rosterGroup, rosterType, statusType, showType, statusText);
	}//- if eid.equals("07")

	else if (eid.equals("08"))
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String type    = st.nextToken();	

		rosterResult = moJabberComm.sendRosterRequest(type);
	    } //- while more tokens;
	}//- if eid.equals("08")
	else if (eid.equals("09")) // sendRosterSet
	{
	    String rosterName, rosterGroup, rosterNick;

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    rosterName    = st.nextToken();	
	    rosterGroup     = st.nextToken();
	    rosterNick = st.nextToken();

	    if (rosterName.equals(" ") )
	    {
		rosterName = "";
	    }
	    if (rosterGroup.equals(" ") )
	    {
		rosterGroup = "";
	    }
	    if (rosterNick.equals(" ") )
	    {
		rosterNick = "";
	    }

	    result = moJabberComm.sendRosterSet(rosterName, rosterGroup, rosterNick);
	}//- if eid.equals("09")
	else if (eid.equals("10")) // sendUnsubscribe
	{
	    String fromID, rosterName;

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		fromID    = st.nextToken();	
		rosterName     = st.nextToken();

		result = moJabberComm.sendUnsubscribe(fromID, rosterName);
	    } //- while more tokens;
	}//- if eid.equals("10")

	else if (eid.equals("11")) //- sendMessage
	{
	    String toID, fromID, subject, msgBody, msgType;

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    toID    = st.nextToken();	
	    fromID     = st.nextToken();
	    subject = st.nextToken();
	    msgBody     = st.nextToken();
	    msgType = st.nextToken();

	    // " " is the placeholder for an empty field; see read.
	    if (toID.equals(" ") )
	    {
		toID = "";
	    }
	    if (fromID.equals(" ") )
	    {
		fromID = "";
	    }
	    if (subject.equals(" ") )
	    {
		subject = "";
	    }
	    if (msgBody.equals(" ") )
	    {
		msgBody = "";
	    }
	    if (msgType.equals(" ") )
	    {
		msgType = "";
	    }

	    result = moJabberComm.sendMsg(toID, fromID, subject, msgBody, msgType);
	}//- if eid.equals("11")

	else if (eid.equals("61")) //- zenvotroMsg
	{
	    String toID, myID, msgBody, msgBodyMain;

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    // Passed to the Zenvotro connection as received, with no " " substitution.
	    toID    = st.nextToken();	
	    myID     = st.nextToken();
	    msgBody     = st.nextToken();
	    msgBodyMain     = st.nextToken();

	    zenvotroComm.sendMsg(toID, myID, msgBody, msgBodyMain);
	}//- if eid.equals("61")

	else if (eid.equals("12")) // sendAgentsRequest
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String fromID    = st.nextToken();	
		String toID    = st.nextToken();	
		result = moJabberComm.sendAgentsRequest(fromID, toID);
	    } //- while more tokens;
	    send(Integer.toString(result));
	}//- if eid.equals("12")
	else if (eid.equals("13")) // groupChatJoin
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String userName    = st.nextToken();	
		String chatroomName    = st.nextToken();	
		String nicknameChatroom    = st.nextToken();	
		result = moJabberComm.groupChatJoin(userName, chatroomName, nicknameChatroom);
	    } //- while more tokens;
	}//- if eid.equals("13")
	
	else if (eid.equals("81")) // zenvotro Connect & logon
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String userName    = st.nextToken();	
		String password    = st.nextToken();	
		String resource    = st.nextToken();	
		zenvotroComm.connect(userName, password, resource);
	    } //- while more tokens;
	}//- if eid.equals("81")
	else if (eid.equals("83")) // zenvotroChatJoin
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    String userName    = st.nextToken();	
	    String chatroomName    = st.nextToken();	
	    String nicknameChatroom    = st.nextToken();	
	    String creationName    = st.nextToken();	

	    zenvotroComm.zenvotroChatJoin(userName, chatroomName, nicknameChatroom, creationName);
	}//- if eid.equals("83")

	else if (eid.equals("14")) // groupChatNick
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    String nickname, roomName, roomID, nicknameChatroom, nicknameChatroomComment;
	    boolean nicknameAction;
	    
	    roomName    = st.nextToken();	
	    roomID     = st.nextToken();
	    nickname     = st.nextToken();
	    nicknameChatroom = st.nextToken();
	    nicknameChatroomComment = st.nextToken();
	    if (nicknameChatroomComment.equals(" ") )
	    {
		nicknameChatroomComment = "";
	    }
	    String action    = st.nextToken();		

	    // Any value other than exactly "true" gives false.
	    if (action.equals("true") )
	    {
		nicknameAction = true;
	    }
	    else
	    {
		nicknameAction = false;
	    }

	    result = moJabberComm.groupChatNick(roomName, roomID, nickname, nicknameChatroom, nicknameChatroomComment, nicknameAction);
	}//- if eid.equals("14")

	else if (eid.equals("15")) // groupChatEnter
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");

	    String roomName    = st.nextToken();	
	    String roomID    = st.nextToken();	
	    String password    = st.nextToken();
	    if (password.equals(" ") )
	    {
		password = "";
	    }

	    result = moJabberComm.groupChatEnter(roomName, roomID, password);
	}//- if eid.equals("15")

	else if (eid.equals("16")) // groupChatLeave
	{
	    StringTokenizer st = new StringTokenizer(edata,"\0");

	    String roomName    = st.nextToken();	
	    String nickname    = st.nextToken();	
	    String exitReason    = st.nextToken();
	    if (exitReason.equals(" ") )
	    {
		exitReason = "";
	    }

	    result = moJabberComm.groupChatLeave(roomName, nickname, exitReason);
	}//- if eid.equals("16")

	else if (eid.equals("17")) // groupChatSubscribe
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String roomName    = st.nextToken();	
		String nickname    = st.nextToken();	
		String subJID    = st.nextToken();	

		result = moJabberComm.groupChatSubscribe(roomName, nickname, subJID);
	    } //- while more tokens;
	}//- if eid.equals("17")

	else if (eid.equals("18")) // groupChatInvite
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String roomName    = st.nextToken();	
		String nickname    = st.nextToken();	
		String reason    = st.nextToken();
		String subJID    = st.nextToken();	
		
		result = moJabberComm.groupChatInvite(roomName, nickname, reason, subJID);
	    } //- while more tokens;
	}//- if eid.equals("18")

	else if (eid.equals("19")) // groupChatMsg
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String roomName    = st.nextToken();	
		String chatSubject    = st.nextToken();	
		String msgBody    = st.nextToken();	
		String nickname    = st.nextToken();	

		result = moJabberComm.groupChatMsg(roomName, chatSubject, msgBody, nickname);
	    } //- while more tokens;
	}//- if eid.equals("19")

	else if (eid.equals("20")) // groupChatMsgPrivate
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String roomName    = st.nextToken();	
		String chatSubject    = st.nextToken();	
		String msgBody    = st.nextToken();	
		String nickname    = st.nextToken();	
		String privateNickname    = st.nextToken();	

		result = moJabberComm.groupChatMsgPrivate(roomName, chatSubject, msgBody, nickname, privateNickname);
	    } //- while more tokens;
	}//- if eid.equals("20")

	else if (eid.equals("21")) // sendRosterSetGroups
	{


	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    while (st.hasMoreTokens()) 
	    {
		String rosterName    = st.nextToken();	
		String rosterGroup     = st.nextToken();
		String rosterNick     = st.nextToken();
		String rosterGroups    = st.nextToken();

		// Same as "09", but with a fourth groups field, using the four-argument sendRosterSet.
		result = moJabberComm.sendRosterSet(rosterName, rosterGroup, rosterNick, rosterGroups);
	    } //- while more tokens;
	}//- if eid.equals("21")
	
	else if (eid.equals("22")) // sendRawXML
	{
	    String rawXML;
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    
	    while (st.hasMoreTokens()) 
	    {
		rawXML    = st.nextToken();	
		result = moJabberComm.sendRawXML(rawXML);
	    } //- while more tokens;
	}//- if eid.equals("22")
	
	else if (eid.equals("51")) //- conferenceBrowse
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    String server, gatewayName, userName, resource;
	    
	    server     = st.nextToken();	
	    gatewayName    = st.nextToken();
	    userName     = st.nextToken();	
	    resource     = st.nextToken();

	    if (server.equals(" ") )
	    {
		server = "";
	    }
	    if (gatewayName.equals(" ") )
	    {
		gatewayName = "";
	    }
	    if (userName.equals(" ") )
	    {
		userName = "";
	    }
	    if (resource.equals(" ") )
	    {
		resource = "";
	    }

	    result = moJabberComm.conferenceBrowse(server, gatewayName, userName, resource);
	}//- if eid.equals("51")
	else if (eid.equals("52")) // groupChat2Join
	{

	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    String roomName, userName;
	    roomName    = st.nextToken();	
	    userName    = st.nextToken();	
	    result = moJabberComm.groupChatEnter2(roomName, userName);
	}//- if eid.equals("52")
	else if (eid.equals("53")) // tokens are read but not used
	{

	    // Consumes two fields and makes no call, so result is unchanged.
	    String chatroomName, userName;
	    StringTokenizer st = new StringTokenizer(edata,"\0");
	    chatroomName    = st.nextToken();	
	    userName    = st.nextToken();	
	}//- if eid.equals("53")

	else
	{
	    result = 0;
	}
    }//--- read

    /**
     * Static and synchronized, so replies from read and from the relay callbacks reach
     * parent.setHHMP2 one at a time. Failures are printed and dropped.
     */
    static synchronized void send(String theEvent)
    {
	try
	{
	  parent.setHHMP2(theEvent);
	}
	catch(Exception e) 
	{  
	    System.out.println(e);	
	}//catch
    }//-send

    // --------------------------------------------- From IZenvotroClient
    /**
     * zenvotroMsgReceived - a message coming from zenvotro is received and needs to be relayed to Pda
     */
    public void zenvotroMsgReceived(String toID, String str) 
    {
	// Outgoing format: a five-character event id followed directly by the first field, with no
	// separator, then '\0' between fields. Empty fields become " " so the receiver's tokenizer
	// keeps their positions. Example: toID "" and str "hi" give "00011", " ", NUL, "hi".
	String eventID = "00011";
	if ("".equals(toID))
	{
	    toID = " ";
	}
	if ("".equals(str))
	{
	    str = " ";
	}
	eventString = eventID + toID + "\0" + str;
	send(eventString);
	eventString = "";
    }//- zenvotroMsgReceived

    /*
     * infoQueryReceived - a message coming from sender is received and needs to be converted to neededVariableStr and sent to Pda
     */
    public void infoQueryReceived(String receiverID, String contactXSBuffer, 
				  String contactIDBuffer, String contactGroupName, 
				  String contactRosterXSBuffer, String contactaccessXSBuffer, 
				  String contactIPAddress) 
    {
	// This is static, so it counts calls across all instances.
	infoQueryCount++;
	String eventID = "00001";

	if ("".equals(receiverID))
	{
	    receiverID = " ";
	}
	if ("".equals(contactXSBuffer))
	{
	    contactXSBuffer = " ";
	}
	if ("".equals(contactIDBuffer))
	{
	    contactIDBuffer = " ";
	}
	if ("".equals(contactGroupName))
	{
	    contactGroupName = " ";
	}
	if ("".equals(contactRosterXSBuffer))
	{
	    contactRosterXSBuffer = " ";
	}
	if ("".equals(contactaccessXSBuffer))
	{
	    contactaccessXSBuffer = " ";
	}
	if ("".equals(contactIPAddress))
	{
	    contactIPAddress = " ";
	}

	// Seven fields, in this fixed order, follow the id.
	eventString = eventID + receiverID + "\0" + contactXSBuffer + "\0" + 
	    contactIDBuffer + "\0" + contactGroupName + "\0" + 
	    contactRosterXSBuffer + "\0" + contactaccessXSBuffer + "\0" +
	    contactIPAddress;
	send(eventString);
	eventString = "";

    }//- infoQueryReceived

    /*
     *unsupported tag received from JabberSocket
     */

    public void unsupportedTag(String info,String xmlTag)
    {
	String eventID = "00002";
	if ("".equals(info))
	{
	    info = " ";
	}
	if ("".equals(xmlTag))
	{
	    xmlTag = " ";
	}

	eventString = eventID + info + "\0" + xmlTag;
	send(eventString);
	eventString = "";
    }// unsupportedTag

    /*
     *msgReceived - a message coming from jabber server is received and needs to be converted to neededVariableStr and sent to Pda
     *The message may come as a result of offline sending or online sending - sent from jabber socket
     */

    public void msgReceived(String fromID, String toID, String subject, String msgBody, String msgBodyMain)
    {
	String eventID = "00003";
	if ("".equals(fromID))
	{
	    fromID = " ";
	}
	if ("".equals(toID))
	{
	    toID = " ";
	}
	if ("".equals(subject))
	{
	    subject = " ";
	}
	if ("".equals(msgBody))
	{
	    msgBody = " ";
	}
	if ("".equals(msgBodyMain))
	{
	    msgBodyMain = " ";
	}
	eventString = eventID + fromID + "\0" + toID + "\0" + subject + "\0" + msgBody + "\0" + msgBodyMain;
	send(eventString);
	eventString = "";

    }//- msgReceived

    /*
     *presenceReceived - a message coming from jabber server is received and needs to be converted to neededVariableStr and sent to Pda
     */

    public void presenceReceived(String rosterName, String rosterGroup,
				 String toID, String fromID, 
				 String statusType, String rosterType,
				 String statusText, String ipAddress)
    {
	String eventID = "00004";

	// this was added so all strings are non-blank. this will prevent StringTokenizer to pick up wrong tokens for groupName, nickname, ipAddresses
	if ("".equals(rosterName))
	{
	    rosterName = " ";
	}
	if ("".equals(rosterGroup))
	{
	    rosterGroup = " ";
	}
	if ("".equals(toID))
	{
	    toID = " ";
	}
	if ("".equals(fromID))
	{
	    fromID = " ";
	}
	if ("".equals(statusType))
	{
	    statusType = " ";
	}
	if ("".equals(rosterType))
	{
	    rosterType = " ";
	}
	if ("".equals(statusText))
	{
	    statusText = " ";
	}
	if ("".equals(ipAddress))
	{
	    ipAddress = " ";
	}

	// Eight fields follow the id. Receivers rely on this order.
	eventString = eventID + rosterName + "\0" + rosterGroup + "\0" + toID + "\0" + fromID + 
	    "\0" + statusType + "\0" + rosterType + "\0" + statusText + "\0" + ipAddress;
	send(eventString);
	eventString = "";
    }// presenceReceived

    /**
     * A closed connection is probed only while connection testing is on.
     */
    public void connectionClosed()
    {
	if ( testConnect.testing() )
	{
	    connectionTest();
	}
    } // connectionClosed

    public void rawXML(String streamReceived)
    {
    } // rawXML

    /**
     * Probes by sending a single space as raw XML. Any result other than 1 turns testing off and
     * sends the bare event "00005" with no fields.
     */
    public void connectionTest()
    {
	if (moJabberComm.sendRawXML(" ") != 1)
	{
	    testConnect.testing(false);
	    
	    String eventID = "00005";
	    eventString = eventID;
	    send(eventString);
	    eventString = "";
	}
    } // connectionTest

    public void error(String errorMsg)
    {
	String eventID = "00006";

	// this was added so all strings are non-blank. this will prevent StringTokenizer to pick up wrong tokens for groupName, nickname, ipAddresses
	if ("".equals(errorMsg))
	{
	    errorMsg = " ";
	}

	// The message follows the id directly, for example "00006" followed by "timeout".
	eventString = eventID + errorMsg;
	send(eventString);
	eventString = "";
    }// error

}//- IMNet Class
