package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamSubscriber;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the host's communication service: one user's (or the session logics', owner
 * null) access to the meeting's named streams on the in-JVM bus.
 */
public class CommunicationService {
    private Hashtable streams;
    private UserID owner;

    public CommunicationService(Hashtable streams, UserID owner) {
        this.streams = streams;
        this.owner = owner;
    }

    public GMS_Stream findStream(String name) {
        Vector subscribers = (Vector) streams.get(name);
        return subscribers == null ? null : new GMS_Stream(subscribers, owner);
    }

    public GMS_Stream createStream(String name) {
        synchronized (streams) {
            if (!streams.containsKey(name)) {
                streams.put(name, new Vector());
            }
        }
        return findStream(name);
    }

    public String getConnectionID() {
        return String.valueOf(owner);
    }

    /** The owner left: its subscribers hear nothing more. */
    void disconnect() {
        Enumeration e = streams.elements();
        while (e.hasMoreElements()) {
            Vector subscribers = (Vector) e.nextElement();
            Object[] all = subscribers.toArray();
            for (int i = 0; i < all.length; i++) {
                if (owner.equals(((GMS_StreamSubscriber) all[i]).getOwner())) {
                    subscribers.removeElement(all[i]);
                }
            }
        }
    }
}
