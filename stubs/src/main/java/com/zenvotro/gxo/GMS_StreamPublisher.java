package com.zenvotro.gxo;

/**
 * Stand-in for a stream publisher: broadcasts to every subscriber, the sender's own included,
 * and sends requests that return the first reply or null.
 */
public class GMS_StreamPublisher {
    private GMS_Stream stream;

    GMS_StreamPublisher(GMS_Stream stream) {
        this.stream = stream;
    }

    /** bodyType 3 makes a GMS_ObjectMessage, any other a GMS_TextMessage. */
    public GMS_Message createMessage(short messageType, short bodyType) throws GXO_Exception {
        if (bodyType == 3) {
            return new GMS_ObjectMessage(messageType);
        }
        return new GMS_TextMessage(messageType);
    }

    public Object createDestinationSelector(String name) throws GXO_Exception {
        if (name.equals("GMS_UserDestinationSelector")) {
            return new GMS_UserDestinationSelector();
        }
        return new GMS_MulticastDestinationSelector();
    }

    public void broadcast(GMS_Message message) throws GXO_Exception {
        stream.deliver(message, null);
    }

    public GMS_Message request(GMS_Message message, GMS_Destination destination, long timeout)
        throws GXO_Exception {
        return stream.deliver(message, destination).await(timeout);
    }
}
