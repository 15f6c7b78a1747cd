package com.zenvotro.pdasharedlet;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.Launcher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The PDA gateway jobs: the host opens the gateway's view in a meeting with the slow-drawing
 * sharedlet; PDA clients talk to it over TCP; the IM jobs use prosody (prosody/start).
 */
public class PdaJobsTest implements GMS_MessageListener {
    static final String MIME = "application/x-sharedlet-pda";
    static final String JABBER = "15222";
    private static CommunicationService comm;
    private static Vector chat = new Vector();

    @BeforeClass
    public static void openGateway() throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "prosody/start").inheritIO().start().waitFor());
        Launcher meeting = new Launcher(new String[] {"com.zenvotro.sdsharedlet.SDSharedlet",
                                                      "com.zenvotro.pdasharedlet.PdaSharedlet"});
        meeting.join("host", "host");
        comm = (CommunicationService) ContextManager.getInitialContext().lookup("services/CommunicationService");
    }

    private static String f(String[] fields) {
        return PdaClient.fields(fields);
    }

    private void publish(String stream, String type, String user, String text) throws GXO_Exception {
        GMS_StreamPublisher publisher = comm.createStream(MIME + stream).createPublisher();
        GMS_TextMessage m = (GMS_TextMessage) publisher.createMessage((short) 0, (short) 1);
        m.setProperty("messagetype", type);
        m.setProperty("username", user);
        m.setProperty("userid", user);
        m.setText(text);
        publisher.broadcast(m);
    }

    public void onMessage(GMS_Message message) {
        try {
            chat.addElement(message.getProperty("username") + ": " + ((GMS_TextMessage) message).getText());
        } catch (GXO_Exception e) {
        }
    }

    public void onRequest(GMS_Message request, GMS_MessageReplyer replyer) {
    }

    @Test
    public void imCommandsActOnTheJabberServerAndItsAnswersReachThePda() throws Exception {
        PdaClient pda = new PdaClient();
        String user = "pda" + System.currentTimeMillis();
        pda.send(0, "01", f(new String[] {"localhost", user, JABBER}));
        // the answer "1" and what the server sends come on two threads, in either order
        assertTrue(pda.until("00002stream:features").length() > 0);
        pda.send(0, "04", f(new String[] {user, "secret", user + "@example.org"}));
        assertTrue(pda.until("\u0000result").indexOf("00001") >= 0);
        pda.send(0, "03", f(new String[] {user, "secret", "pda"}));
        assertTrue(pda.until("\u0000result").indexOf("00001") >= 0);
        String me = user + "@localhost/pda";
        pda.send(0, "06", "true");
        assertTrue(pda.until("00004").length() > 0);
        assertTrue(pda.until(me).length() > 0);
        pda.send(0, "11", f(new String[] {me, " ", "hi", "hello me", "chat"}));
        String message = pda.until("hello me");
        assertTrue(message, message.indexOf("00003" + me + "\u0000" + me + "\u0000hi\u0000") >= 0);

        pda.send(0, "13", f(new String[] {user, "room@conference.localhost", "al"}));
        assertTrue(pda.until("room@conference.localhost/al").indexOf("00004") >= 0);
        pda.send(0, "19", f(new String[] {"room@conference.localhost", " ", "hello room", "al"}));
        assertTrue(pda.until("hello room").indexOf("00003room@conference.localhost/al") >= 0);

        pda.send(0, "12", f(new String[] {me, "localhost"}));
        assertTrue(pda.until("00006").length() > 0);
        pda.send(0, "05", "");
        pda.close();
    }

    @Test
    public void deadConnectionIsReportedWhileTesting() throws Exception {
        ServerSocket server = new ServerSocket(0);
        PdaClient pda = new PdaClient();
        pda.send(0, "01", f(new String[] {"127.0.0.1", "me", Integer.toString(server.getLocalPort())}));
        Socket jabber = server.accept();
        assertTrue(pda.until("1").startsWith("1"));
        pda.send(0, "55", "");
        Thread.sleep(500);
        jabber.close();
        server.close();
        assertTrue(pda.until("00005").indexOf("00005") >= 0);
        pda.close();
    }

    @Test
    public void meetingChatReachesThePdaAndBack() throws Exception {
        comm.createStream(MIME + "/private").createSubscriber().setMessageListener(this);
        PdaClient pda = new PdaClient();
        pda.send(0, "81", f(new String[] {"bob", "pw", "pda"}));
        pda.send(0, "83", f(new String[] {"bob", "meeting", "bobby", "bob"}));
        pda.send(0, "61", f(new String[] {"all", "bob", "hello meeting", "hello meeting"}));
        for (int i = 0; i < 100 && chat.size() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("bobby: hello meeting", chat.elementAt(0));
        publish("/public", "textchat", "alice", "hi pda");
        assertTrue(pda.until("alice: hi pda").indexOf("00011bob\u0000") >= 0);
        pda.send(0, "85", "");
        Thread.sleep(300);
        publish("/public", "textchat", "alice", "still there?");
        assertEquals(-1, pda.until("still there?").indexOf("still there?"));
        pda.close();
    }

    /** The JPEG in the SVG messages: open, 64-byte data messages, end. */
    private static BufferedImage jpeg(PdaClient pda) throws Exception {
        byte[] m = pda.read(64);
        assertEquals(1, m[4]);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while ((m = pda.read(64))[4] == 2) {
            assertEquals(1, m[1]);
            data.write(m, 5, 59);
        }
        assertEquals(3, m[4]);
        // the last data message holds nothing after the JPEG's end marker
        byte[] jpeg = data.toByteArray();
        int end = 0;
        while (jpeg[end] != (byte) 0xff || jpeg[end + 1] != (byte) 0xd9) {
            end++;
        }
        for (int i = end + 2; i < jpeg.length; i++) {
            assertEquals(0, jpeg[i]);
        }
        return ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    @Test
    public void svgFromTheMeetingIsStreamedAsJpegAndZoomed() throws Exception {
        PdaClient pda = new PdaClient();
        pda.send(1, "00", "");
        Thread.sleep(300);
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50'>"
            + "<rect width='100' height='50' fill='red'/></svg>";
        publish("/public", "V", "alice", "1" + svg);
        BufferedImage image = jpeg(pda);
        assertEquals(230, image.getWidth());
        assertEquals(115, image.getHeight());
        assertTrue((image.getRGB(100, 50) >> 16 & 0xff) > 200);
        publish("/public", "V", "alice", "2" + svg);
        assertEquals(276, jpeg(pda).getWidth());
        publish("/public", "V", "alice", "3" + svg);
        assertEquals(230, jpeg(pda).getWidth());
        pda.close();
    }

    /** Reads one SD frame: the size message, then the pixels; returns {width, height, pixels...}. */
    private static int[] frame(PdaClient pda) throws Exception {
        byte[] size = pda.read(11);
        int w = (size[5] & 0xff) << 16 | (size[6] & 0xff) << 8 | (size[7] & 0xff);
        int h = (size[8] & 0xff) << 16 | (size[9] & 0xff) << 8 | (size[10] & 0xff);
        byte[] pixels = pda.read(5 + w * h * 3);
        int[] frame = new int[2 + w * h];
        frame[0] = w;
        frame[1] = h;
        for (int i = 0; i < w * h; i++) {
            frame[2 + i] = (pixels[5 + i * 3] & 0xff) << 16 | (pixels[6 + i * 3] & 0xff) << 8 | (pixels[7 + i * 3] & 0xff);
        }
        return frame;
    }

    private static int pixel(int[] frame, int x, int y) {
        return frame[2 + y * frame[0] + x];
    }

    @Test
    public void slowDrawingFramesAreFedResentZoomedAndStopped() throws Exception {
        PdaClient pda = new PdaClient();
        pda.send(2, "01", "");
        int[] frame = frame(pda);
        assertEquals(240, frame[0]);
        assertEquals(340, frame[1]);
        assertEquals(0xffffff, pixel(frame, 5, 5));
        assertEquals(0x00ff00, pixel(frame, 234, 5));
        assertEquals(0x0000ff, pixel(frame, 5, 334));
        assertEquals(0xff0000, pixel(frame, 234, 334));
        pda.send(2, "2 ", "");
        assertEquals(240, frame(pda)[0]);
        pda.send(2, "3\u0002", "");
        frame = frame(pda);
        assertEquals(120, frame[0]);
        assertEquals(160, frame[1]);
        pda.send(2, "99", "");
        assertEquals(0, pda.available(11000));
        pda.close();
    }
}
