package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

import java.util.Vector;

/**
 * Stand-in for a named stream on the in-JVM bus, as opened by one user's (or the session
 * logics', owner null) communication service. The subscriber list is shared by every opener.
 */
public class GMS_Stream {
    private Vector subscribers;
    private UserID owner;

    public GMS_Stream(Vector subscribers, UserID owner) {
        this.subscribers = subscribers;
        this.owner = owner;
    }

    public GMS_StreamPublisher createPublisher() throws GXO_Exception {
        return new GMS_StreamPublisher(this);
    }

    public GMS_StreamSubscriber createSubscriber() throws GXO_Exception {
        GMS_StreamSubscriber subscriber = new GMS_StreamSubscriber(owner);
        subscribers.addElement(subscriber);
        return subscriber;
    }

    public GMS_Destination findDestination(GMS_MulticastDestinationSelector selector)
        throws GXO_Exception {
        return new GMS_Destination(selector.getUserID());
    }

    /** Hands a copy of message to each subscriber in destination (all when null). */
    GMS_MessageReplyer deliver(GMS_Message message, GMS_Destination destination)
        throws GXO_Exception {
        Vector to = new Vector();
        Object[] all = subscribers.toArray();
        for (int i = 0; i < all.length; i++) {
            GMS_StreamSubscriber s = (GMS_StreamSubscriber) all[i];
            if (destination == null || destination.includes(s)) {
                to.addElement(s);
            }
        }
        GMS_MessageReplyer replyer = destination == null ? null : new GMS_MessageReplyer(to.size());
        for (int i = 0; i < to.size(); i++) {
            ((GMS_StreamSubscriber) to.elementAt(i)).enqueue(message.copy(), replyer);
        }
        return replyer;
    }
}
