package com.zenvotro.pdasharedlet;

import com.zenvotro.sdsharedlet.SDBitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules under the PDA jobs, with the adaptor's server left out: what the adaptor would send
 * to its clients is kept instead.
 */
public class PdaRulesTest {

    /** The adaptor without its TCP server; keeps what it sends to the SVG, SD and IM clients. */
    static class Gateway extends PAdaptor {
        Vector sent;

        Gateway() {
            super(null);
        }

        public void run() {
        }

        private synchronized void keep(Object message) {
            if (sent == null) {
                sent = new Vector();
            }
            sent.addElement(message);
        }

        public void setHHMP0(byte[] hhmp) {
            keep(hhmp);
        }

        public void setHHMP1(byte[] hhmp) {
            keep(hhmp);
        }

        public void setHHMP2(String msg) {
            keep(msg);
        }

        int count() {
            return sent == null ? 0 : sent.size();
        }
    }

    @Test
    public void hhmpConvertsToItsFieldsAndBack() {
        byte[] msg = {3, 1, 2, '1', '9', 'r', 'o', (byte) 0xe9, 0, 'x', 42};
        Hashtable plain = new HHMPconverter().HHMPtoplain(msg, 10);
        assertEquals("3", plain.get("mid"));
        assertEquals("1", plain.get("aid"));
        assertEquals("2", plain.get("tid"));
        assertEquals("19", plain.get("eid"));
        assertEquals("ro\u00e9\u0000x", plain.get("edata"));
        byte[] back = new HHMPconverter().plaintoHHMP(plain);
        assertEquals(10, back.length);
        for (int i = 0; i < back.length; i++) {
            assertEquals(msg[i], back[i]);
        }
    }

    @Test
    public void imFieldsTurnSpacesIntoEmptyAndShortGroupsFail() throws Exception {
        ServerSocket server = new ServerSocket(0);
        Gateway pa = new Gateway();
        IMNet.read("01", "127.0.0.1\u0000me\u0000" + server.getLocalPort());
        Socket jabber = server.accept();
        assertEquals("1", pa.sent.elementAt(0));
        IMNet.read("11", "bob@localhost\u0000 \u0000 \u0000hi\u0000chat");
        Reader in = new InputStreamReader(jabber.getInputStream(), "UTF-8");
        StringBuffer got = new StringBuffer();
        while (got.indexOf("</message>") < 0) {
            got.append((char) in.read());
        }
        assertTrue(got.toString(), got.toString().endsWith("<message to='bob@localhost' type='chat'><body>hi</body></message>"));
        try {
            IMNet.read("11", "bob@localhost\u0000me");
            fail("a short group is read");
        } catch (NoSuchElementException e) {
        }
        jabber.close();
        server.close();
    }

    private static int size(byte[] sizeMessage, int at) {
        return (sizeMessage[at] & 0xff) << 16 | (sizeMessage[at + 1] & 0xff) << 8 | (sizeMessage[at + 2] & 0xff);
    }

    @Test
    public void sdSendsNothingBeforeABitmapAndKeepsItsSizeOnAnUnknownLevel() {
        Gateway pa = new Gateway();
        pa.sd.getMessage(new byte[] {2, 2, 0, '2', ' '});
        assertEquals(0, pa.count());
        SDBitmap bitmap = new SDBitmap();
        bitmap.width = 4;
        bitmap.height = 2;
        bitmap.data = new byte[4 * 2 * 3];
        pa.sd.getGMSMessage(bitmap);
        pa.sd.getMessage(new byte[] {2, 2, 0, '3', 9});
        assertEquals(4, pa.count());
        assertEquals(240, size((byte[]) pa.sent.elementAt(2), 5));
        assertEquals(340, size((byte[]) pa.sent.elementAt(2), 8));
    }

    private static String svg(String fill) {
        return "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50'>"
            + "<rect width='100' height='50' fill='" + fill + "'/></svg>";
    }

    @Test
    public void svgOfASecondDrawingGoesIntoTheOtherFile() throws Exception {
        Gateway pa = new Gateway();
        pa.svg.getGMSMessage("1" + svg("blue"));
        pa.svg.getGMSMessage("1" + svg("lime"));
        BufferedImage second = ImageIO.read(new File("tmpout1.jpg"));
        assertEquals(230, second.getWidth());
        assertTrue((second.getRGB(100, 50) >> 8 & 0xff) > 200);
        assertTrue((ImageIO.read(new File("tmpout2.jpg")).getRGB(100, 50) & 0xff) > 200);
    }
}
