/*
 * Connects one IZenvotroConnectionClient to the communication service found by naming lookup. Text
 * is published on a private stream, and a subscriber on a public stream delivers incoming messages
 * to onMessage. Construction looks up or creates both streams and sends one state request whose
 * reply goes to the client. Only after that does it set m_isReady, which lets onMessage start
 * forwarding. Text chat from other users goes to the client's dataReceived and then to each
 * registered TextChatListener, and disconnect detaches the subscriber and drops the service
 * references.
 */
package com.zenvotro.pdasharedlet;

import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_MulticastDestinationSelector;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.util.misc.LogManager;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Bridges one IZenvotroConnectionClient to the communication service. Chat is sent on the private
 * stream and received on the public stream, and received text is forwarded to the client.
 */
public class ZenvotroConnection extends Thread implements GMS_MessageListener   
{
     //interface with client
    private IZenvotroConnectionClient moConnectionClient = null;
    // state
    private ZenvotroConnectionState moConnState = null;

    // comm service
    private Context ctx=null;
    private CommunicationService m_commService;

    private GMS_StreamPublisher m_publisherForPrivate;
    private GMS_StreamSubscriber m_subscriberForPublic;
    private GMS_Stream    m_streamForPrivate;
    private GMS_Stream m_streamForPublic;
    /**
     * Written by broadcastMessage and read by onMessage on the listener's thread; while it is null
     * no incoming user name equals it, so nothing is filtered out.
     */
    private volatile String myName;
    // ready
    private boolean m_isReady = false;
    //synchronize
    private Object m_lock = new String(); 
    //listener
    private Vector m_textChatListener=null;

    
    
    public ZenvotroConnection(IZenvotroConnectionClient oClient)
    {         
	m_textChatListener = new Vector();
        moConnectionClient = oClient;
        this.initialCommServices();

	synchronized(m_lock){
	    this.updateState();
	}
        // This is set again here because updateState leaves the flag false when its request throws
        // GXO_Exception.
        m_isReady = true;
    }

    /**
     * When a service is already held, disconnect runs first so the old subscriber stops delivering
     * before new streams are obtained. Any exception is logged, and fields set before the failure
     * keep their new values.
     */
    public void initialCommServices() {
        if (m_commService != null) {
            disconnect();
        }
        try{
            ctx = ContextManager.getInitialContext();
	    m_commService = (CommunicationService)ctx.lookup("services/CommunicationService"); 
	    // Each stream is looked up by a fixed name and is created under the sharedlet MIME type
	    // only when the lookup returns null.
	    m_streamForPrivate = m_commService.findStream("application/x-sharedlet-communication/private"); 
                if(m_streamForPrivate==null){
                    m_streamForPrivate = m_commService.createStream(PdaSharedletInfo.g_sharedletMIME+"/private");
                }
	    m_publisherForPrivate = m_streamForPrivate.createPublisher();
  

	    m_streamForPublic = m_commService.findStream("application/x-sharedlet-communication/public");
                if(m_streamForPublic==null){
                    m_streamForPublic = m_commService.createStream(PdaSharedletInfo.g_sharedletMIME+"/public");
                }
            m_subscriberForPublic = m_streamForPublic.createSubscriber();  
            // From here on public-stream messages reach onMessage, but they are dropped until
            // m_isReady becomes true.
            m_subscriberForPublic.setMessageListener(this); 


        } catch(Exception ex){
	    LogManager.err("communicationSharedle", "Unable to get comm service inside textchat", ex); 
        }
    }
    /**
     * Called when the sessionLogic is activated
     */
    public void activate() {
        LogManager.log("View", getID() + " view activated");
    }

    /**
     * Called when the sessionLogic is deactivated
     */
    public void deactivate() {
        LogManager.log("View", getID() + " view deactivated");
    }

     
    /**
     * Returns the ID
     */
    public String getID() {
        return "Test Control";
    }

	
    public String getSharedletMIME (){
	return PdaSharedletInfo.g_sharedletMIME;
    } 
    
     //---------------------------------------------- IMPLEMENTS GMS_MessageListener
    
    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {
    }
    public void onMessage(GMS_Message message) {
	if(!m_isReady) return;
	synchronized(m_lock){
	    if (message instanceof GMS_TextMessage) {
		GMS_TextMessage txtMsg = (GMS_TextMessage) message;
		try {
		    String msgtype = (String) message.getProperty("messagetype");
		    // Only messages whose messagetype property is textchat are handled; other text
		    // messages are ignored.
		    if (msgtype.equals("textchat")){
			String user_name = (String) message.getProperty("username");
                    if(!user_name.equals(myName)){
     
			String chatmsg  = txtMsg.getText();
			if (chatmsg != null) {
			    // The source is the user name followed by a colon and space, so username ann gives
			    // "ann: ". The client is told before the listeners are fired.
			    dataReceived(user_name+": ",chatmsg);
                            fireNewTextChatEvent();
			}
                    }
		    }
		} catch(GXO_Exception ex) {
		    LogManager.err("Textchat", "Unable to extract the message", ex); 
		}
	    }
	}
    }//onMessage(

    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private void fireNewTextChatEvent(){
        for(int i=0; i<m_textChatListener.size(); i++){
            TextChatListener t = (TextChatListener)m_textChatListener.elementAt(i);
            t.newTextChatComing();
        }
    }

    /**
     * Add the listener for TextChat GUI
     */
    public void addTextChatListener(TextChatListener l){
	m_textChatListener.addElement(l);
    }//addTextChatListener()

    /**
     * Broadcast the message on the private stream
     * @param msg message type, user name, user id and text, separated by '\0'
     */
    public synchronized boolean broadcastMessage(String msg){
	    // The message needs four '\0'-separated fields: type, user name, user id and text, for
	    // example textchat, ann, 7, hi. StringTokenizer skips empty fields, so fewer than four
	    // non-empty ones throw NoSuchElementException before anything is sent.
	    StringTokenizer st = new StringTokenizer(msg,"\0");
	    String msgtype= st.nextToken();
	    String username = st.nextToken();
	    String userid = st.nextToken();
	    String msgString = st.nextToken();
	    // Stored before sending, so that later incoming messages under this name are skipped by
	    // onMessage.
	    myName = username;
	    try{
	  	GMS_TextMessage gmsMsg = (GMS_TextMessage)m_publisherForPrivate.createMessage((short) 0,(short) 1);
		gmsMsg.setProperty("messagetype",msgtype);
		gmsMsg.setProperty("username",username);
		gmsMsg.setProperty("userid",userid);
		gmsMsg.setText(msgString);
	    	m_publisherForPrivate.broadcast(gmsMsg);
		// Returns true once broadcast returns, and false only after a logged GXO_Exception.
		return true;
	    }  catch(GXO_Exception ex) {
	    	LogManager.err("Textchat", "Unable to broadcast", ex); 
	    } 
	    return false;
    }//broadcastMessage()	
   
    // ---------------------------------------------------- get current state
    private void updateState() {
        GMS_TextMessage  result = null;
        // Sends the text request to the private stream's multicast destination, passing 1000 as
        // the wait limit to request. A non-empty reply text goes to the client with an empty
        // source, and a null reply forwards nothing.
        try {
            int longwaittime = 1000;
	    GMS_TextMessage msg = 
			(GMS_TextMessage)m_publisherForPrivate.createMessage((short) 0,(short) 1);
	    msg.setText("request");
	    GMS_MulticastDestinationSelector gsel = 
		(GMS_MulticastDestinationSelector)m_publisherForPrivate.
    		createDestinationSelector("GMS_MulticastDestinationSelector"); 
	    GMS_Destination dest = m_streamForPrivate.findDestination(gsel); 
            result = (GMS_TextMessage)  m_publisherForPrivate.request(msg, dest, longwaittime);
            // Set as soon as request returns, whether or not a reply came back.
            m_isReady = true;
            if (result != null) {
                String datastring = result.getText();
                if (datastring.length()>0) {
                    dataReceived("",datastring);
                }
            }
           
        }
        catch (GXO_Exception  ex) {
            LogManager.err("CommunicationSharedlet", "Unable to update sessionLogic state", ex);
        }
    }

    // ------------------ accessors calls
    private void dataReceived(String oSrc, String oData) {
        //get the communicationService object and use it to get the ConnectionID
        String CID = m_commService.getConnectionID();
        // Both state replies and chat text reach the client through this single path.
        moConnectionClient.dataReceived(oSrc, oData);
    }
    
    private void error(String oError) {
        moConnectionClient.error(oError);
    }
    
    // --------------- actions
    /*
     *disconnect
     */
    public void disconnect() {
	// The listener is removed first so no further onMessage calls arrive. Nulling m_commService
	// means a later initialCommServices skips disconnect and builds fresh streams.
	if (m_subscriberForPublic != null) m_subscriberForPublic.setMessageListener(null);
	m_commService =null;
	m_streamForPrivate =null;
	m_streamForPublic =null;
	m_subscriberForPublic=null;

    }
    
}
