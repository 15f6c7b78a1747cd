package com.zenvotro.gxo;

/**
 * Stand-in for the host reply channel of a request: the first reply is handed to the requester.
 */
public class GMS_MessageReplyer {
    private int pending;
    private GMS_Message response = null;

    GMS_MessageReplyer(int pending) {
        this.pending = pending;
    }

    public synchronized void reply(GMS_Message request, GMS_Message reply) throws GXO_Exception {
        if (response == null) {
            response = reply.copy();
            notifyAll();
        }
    }

    synchronized void done() {
        pending--;
        notifyAll();
    }

    /** Waits for the first reply, until every receiver is done or the timeout runs out. */
    synchronized GMS_Message await(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        while (response == null && pending > 0 && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
            left = end - System.currentTimeMillis();
        }
        return response;
    }
}
