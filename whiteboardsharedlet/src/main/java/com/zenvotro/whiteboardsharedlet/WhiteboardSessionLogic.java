package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.util.misc.LogManager;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the whiteboard messages received since the last "clear", relays each text message from the
 * private stream to the public stream, and answers a "request" with a snapshot of what is kept.
 */
public class WhiteboardSessionLogic implements SharedletSessionLogic, GMS_MessageListener{
    private CommunicationService commService;
    private GMS_StreamSubscriber privateSubscriber;
    private GMS_StreamPublisher privatePublisher;
    private GMS_StreamPublisher publicPublisher;
    private Vector messages = new Vector();
    /**
     * Guards messages. onMessage and onRequest both hold it, so a snapshot never interleaves with
     * a clear or an append. createResponse and broadcastMessage do not lock and rely on their
     * callers holding it.
     */
    private Object lock = new String();
    
    
    /**
     * Called to initialize the created instances into a useful state.
     * @param sharedletContext A sharedlet context containing anything
     * necessary to the SharedletSessionLogic implementation.
     */
    public void init(Context sharedletContext) {
        // If any step throws, the error is logged and every field not yet assigned stays null.
        try {
            commService = (CommunicationService) sharedletContext.lookup("services/CommunicationService");
            //Get the whiteboard public stream and create a publisher
            GMS_Stream publicStream = commService.findStream("application/x-sharedlet-whiteboard/public");
            // An existing stream is reused, so instances share one named stream instead of each
            // creating their own.
            if (publicStream == null) publicStream = commService.createStream("application/x-sharedlet-whiteboard/public");
            publicPublisher = publicStream.createPublisher();
            GMS_Stream privateStream = commService.findStream("application/x-sharedlet-whiteboard/private");
            if (privateStream == null) privateStream = commService.createStream("application/x-sharedlet-whiteboard/private");
            privateSubscriber = privateStream.createSubscriber();
            privateSubscriber.setMessageListener(this);
            privatePublisher = privateStream.createPublisher();
            
        } catch (Exception e) {
            LogManager.err("WhiteboardSharedlet", "Unable to get comm service", e);
        }
    }
    
    /**
     * Called when a GMS_Message is received from the Stream to which this
     * GMS_MessageListener is registered.
     *
     * @param message The GMS_Message received from the GMS_Stream.
     */
    public void onMessage(GMS_Message message) {
        synchronized(lock) {
            try {
                if (message instanceof GMS_TextMessage) {
                    String messageType;
                    GMS_TextMessage m = (GMS_TextMessage) message;
                    messageType = (String)m.getProperty("messagetype");
                    // A clear empties the history, so later snapshots start from an empty board.
                    // The clear itself is not stored, but it is still broadcast below.
                    if (messageType.equals("clear")) {
                        messages.removeAllElements();
                    }
                    else {
                        messages.addElement(m);
                    }
                    // Broadcasting inside the lock keeps the public order the same as the stored
                    // order.
                    broadcastMessage(m);
                    
                }
            } catch (GXO_Exception e) {
                LogManager.err("WhiteboardSharedletSessionLogic", "error on message", e);
            }
        }
        
    }
    
    /**
     * Called when a GMS_Request is received for the GMS_Stream to which
     * this GMS_MessageListener is registered.
     *
     * <P> A "request" text message is answered with the current whiteboard
     * state built by createResponse.
     *
     * @param request The GMS_Message received from the GMS_Stream.
     * @param replyer The object to call reply on once the response is
     * complete.
     */
    public void onRequest(GMS_Message request, GMS_MessageReplyer replyer) {
        synchronized(lock) {
            try {
                // Only a text message whose text is exactly "request" gets a reply. Any other
                // request is ignored.
                if ((request instanceof GMS_TextMessage)&&(((GMS_TextMessage)request).getText().equals("request"))) {
                    GMS_ObjectMessage response = (GMS_ObjectMessage)privatePublisher.createMessage((short) 0, (short) 3);
                    response.setObject(createResponse());
                    replyer.reply(request,response);
                }
            }catch (GXO_Exception e) {
                LogManager.err(
                        "Whiteboard Session Logic Server",
                        "Unable to reply to state update request",
                        e);
            }
        }
    }
    
    
    /**
     * Creates the request response vector
     * The first element contains the property names
     * The second element contains the property values
     * The entries of each stored message are terminated by an EndOfMsg tag
     * in both vectors.
     *
     * @return   The Vector which contains the request response.
     */
    public Vector createResponse() {
        Vector response = new Vector();
        Vector v1 = new Vector(),v2 = new Vector();
        try {
            // Example: two stored messages with properties {a, b} and {c} give v1 = [a, b,
            // EndOfMsg, c, EndOfMsg], and v2 holds the matching values at the same indexes.
            for (int count = 0 ; count < messages.size(); count++) {
                //messages storing the property in two different vectors -
                //v1 stores the property name, v2 stores the property value
                GMS_Message msg = (GMS_TextMessage)messages.elementAt(count);
                Enumeration e = msg.getPropertyNames();
                while (e.hasMoreElements()) {
                    String propertyName = (String)e.nextElement();
                    v1.addElement(propertyName);
                    v2.addElement(msg.getProperty(propertyName));
                }
                v1.addElement("EndOfMsg");
                v2.addElement("EndOfMsg");
            }
            
        }catch (GXO_Exception e) {
            LogManager.err("WhiteboardSharedletSessionLogic", "error on createResponse", e);
        }
        // After an error the vectors are still returned as built so far, so the last message may
        // lack its EndOfMsg.
        response.addElement(v1);
        response.addElement(v2);
        return response;
    }
    
    /**
     * broadcasts the message
     */
    public void broadcastMessage(GMS_TextMessage m) {
        try {
            GMS_TextMessage newMessage = null;
            String messageType = (String)m.getProperty("messagetype");
            if (messageType.equals("clear")) {
                // The first argument differs between a clear and any other message. Both are built
                // as text messages.
                newMessage = (GMS_TextMessage)privatePublisher.createMessage((short) 2,
                        (short) 1);
            }
            else {
                newMessage = (GMS_TextMessage)privatePublisher.createMessage((short) 1,
                        (short) 1);
            }
            Enumeration enm = m.getPropertyNames();
            while (enm.hasMoreElements()) {
                String property = (String)enm.nextElement();
                // This property is not copied, so the new message keeps the value that
                // createMessage gave it.
                if (!property.equals("gxo_message_type")) {
                    newMessage.setProperty(property,m.getProperty(property));
                }
            }
            // Only properties are forwarded. The text body of m is not copied.
            publicPublisher.broadcast(newMessage);
        } catch (GXO_Exception e) {
            LogManager.err("Whiteboard Session Logic Server","Unable to broadcast",e);
        }
    }

    /**
     * The lifecycle calls do nothing, and the kept history survives suspend and resume.
     */
    public void suspend() {
    }

    public void shutdown() {
    }

    public void resume() {
    }
}
