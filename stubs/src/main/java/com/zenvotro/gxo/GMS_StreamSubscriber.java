package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;
import com.zenvotro.util.misc.LogManager;

import java.util.Vector;

/**
 * Stand-in for a stream subscriber: its own thread hands queued messages and requests to the
 * listener in the order they came, as a network connection would.
 */
public class GMS_StreamSubscriber implements Runnable {
    private UserID owner;
    private GMS_MessageListener listener;
    private Vector queue = new Vector();

    GMS_StreamSubscriber(UserID owner) {
        this.owner = owner;
        Thread t = new Thread(this, "subscriber of " + owner);
        t.setDaemon(true);
        t.start();
    }

    public UserID getOwner() {
        return owner;
    }

    public void setMessageListener(GMS_MessageListener listener) {
        this.listener = listener;
    }

    synchronized void enqueue(GMS_Message message, GMS_MessageReplyer replyer) {
        queue.addElement(new Object[] {message, replyer});
        notifyAll();
    }

    public void run() {
        while (true) {
            Object[] next;
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                next = (Object[]) queue.remove(0);
            }
            GMS_Message message = (GMS_Message) next[0];
            GMS_MessageReplyer replyer = (GMS_MessageReplyer) next[1];
            try {
                if (listener != null && replyer == null) {
                    listener.onMessage(message);
                } else if (listener != null) {
                    listener.onRequest(message, replyer);
                }
            } catch (RuntimeException e) {
                LogManager.err("gxo", "listener failed", e);
            } finally {
                if (replyer != null) {
                    replyer.done();
                }
            }
        }
    }
}
