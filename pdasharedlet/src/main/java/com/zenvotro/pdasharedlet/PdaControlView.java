package com.zenvotro.pdasharedlet;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sdsharedlet.SDSharedlet;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.misc.LogManager;

import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The control view of the PDA gateway. Opening it starts the PAdaptor and its TCP server. Each
 * text message of the PDA sharedlet's public stream goes to the adaptor: its "messagetype" names
 * the application by its first letter (V SVG, I IM, D SD, C chat), the text is the operation,
 * "username" and "userid" say who sent it.
 */
public class PdaControlView extends JPanel implements SharedletView, GMS_MessageListener
{
    PAdaptor pa;
    private SharedletViewRenderer renderer;
    private GSDListener sdListener = null;

    public PdaControlView()
    {
        renderer = new JavaViewRenderer(this, this);
        add(new JLabel("PDA gateway on port " + Config.PDA_PORT));
        try {
            CommunicationService comm = (CommunicationService) ContextManager.getInitialContext()
                .lookup("services/CommunicationService");
            GMS_Stream stream = comm.findStream(PdaSharedletInfo.g_sharedletMIME + "/public");
            if (stream == null) {
                stream = comm.createStream(PdaSharedletInfo.g_sharedletMIME + "/public");
            }
            stream.createSubscriber().setMessageListener(this);
        } catch (Exception e) {
            LogManager.err("PdaControlView", "Unable to get comm service", e);
        }
        pa = new PAdaptor(this);
    }

    public void onMessage(GMS_Message message)
    {
        try {
            if (message instanceof GMS_TextMessage) {
                String type = (String) message.getProperty("messagetype");
                pa.getGMSMessage((String) message.getProperty("username"),
                                 (String) message.getProperty("userid"), type,
                                 ((GMS_TextMessage) message).getText(), type.charAt(0));
            }
        } catch (GXO_Exception e) {
            LogManager.err("PdaControlView", "Unable to read the message", e);
        }
    }

    public void onRequest(GMS_Message request, GMS_MessageReplyer replyer)
    {
    }

    /**
     * Starts the bitmap feed of the slow-drawing sharedlet to the SD clients.
     */
    public synchronized void SDStart()
    {
        if (sdListener == null) {
            try {
                SDSharedlet sd = (SDSharedlet) ContextManager.getInitialContext()
                    .lookup("sharedlets/" + SDSharedlet.g_sharedletMIME);
                sdListener = new GSDListener(this, sd);
                sdListener.setDaemon(true);
                sdListener.start();
            } catch (Exception e) {
                LogManager.err("PdaControlView", "the slow-drawing sharedlet is not loaded", e);
            }
        }
    }

    /**
     * Ends the bitmap feed.
     */
    public synchronized void SDStop()
    {
        if (sdListener != null) {
            sdListener.stop();
            sdListener = null;
        }
    }

    public String getID()
    {
        return "PDA";
    }

    public SharedletViewRenderer getRenderer(String mimeType)
    {
        return mimeType.equals("application/java") ? renderer : null;
    }

    public void loadDocument(URL url)
    {
    }

    public void activate()
    {
    }

    public void deactivate()
    {
        SDStop();
    }
}
