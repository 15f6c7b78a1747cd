package com.zenvotro.gxo;

/**
 * Stand-in for the host message callback.
 */
public interface GMS_MessageListener {
    void onMessage(GMS_Message message);

    void onRequest(GMS_Message request, GMS_MessageReplyer replyer);
}
