package com.zenvotro.gxo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stand-in for the host message: a message type and string-keyed properties. Every delivery
 * hands over a copy made by serialization, as a network would.
 */
public abstract class GMS_Message implements Serializable {
    private short messageType;
    private Hashtable properties = new Hashtable();

    GMS_Message(short messageType) {
        this.messageType = messageType;
    }

    public short getMessageType() {
        return messageType;
    }

    public Object getProperty(String name) throws GXO_Exception {
        return properties.get(name);
    }

    /** A null value removes the property. */
    public void setProperty(String name, Object value) throws GXO_Exception {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public Enumeration getPropertyNames() throws GXO_Exception {
        return properties.keys();
    }

    public void clearProperties() throws GXO_Exception {
        properties.clear();
    }

    GMS_Message copy() throws GXO_Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (GMS_Message) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new GXO_Exception("message can not be sent", e);
        }
    }
}
