package com.zenvotro.gxo;

/**
 * Stand-in for the host object message (body type 3): carries one serializable object.
 */
public class GMS_ObjectMessage extends GMS_Message {
    private Object object;

    GMS_ObjectMessage(short messageType) {
        super(messageType);
    }

    public Object getObject() throws GXO_Exception {
        return object;
    }

    public void setObject(Object object) throws GXO_Exception {
        this.object = object;
    }
}
