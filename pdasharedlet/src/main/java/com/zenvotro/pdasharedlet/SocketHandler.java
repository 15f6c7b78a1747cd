/*
 * Serves one connected PDA client on its own daemon thread. run() treats each read as one whole
 * message: it copies the read bytes, files the handler into the adaptor table named by byte 1,
 * then passes the bytes to the adaptor's getHHMP. The adaptor answers through sendHHMP. When the
 * stream ends or fails, the handler leaves its table and closes the socket.
 */
package com.zenvotro.pdasharedlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * SocketHandler serves one PDA client: each read is one HHMP message for the adaptor. The client
 * is filed in the adaptor's table of the application its messages name (0 IM, 1 SVG, 2 SD,
 * 3 text chat), and leaves it when it goes.
 */
public class SocketHandler extends Thread
{
    public String APPLICATIONID = "";
    private Socket socket;
    private PAdaptor pa;
    private OutputStream out;
    private Hashtable table = null;

    public SocketHandler(Socket socket, PAdaptor pa)
    {
        this.socket = socket;
        this.pa = pa;
        setDaemon(true);
    }

    public void run()
    {
        // A message longer than 8192 bytes arrives over several reads, and each read is then
        // handled as a separate message.
        byte[] buffer = new byte[8192];
        int len;
        try {
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            while ((len = in.read(buffer)) != -1) {
                byte[] msg = new byte[len];
                System.arraycopy(buffer, 0, msg, 0, len);
                file(msg[1]);
                pa.getHHMP(msg, len);
            }
        } catch (IOException e) {
            System.out.println("[PDA-ADAPTOR] client lost: " + e);
        } finally {
            // Leaving the table here means the adaptor stops sending to a client that is gone.
            if (table != null) {
                table.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void file(byte aid)
    {
        Hashtable[] tables = {pa.IMhash, pa.SVGhash, pa.SDhash, pa.TextChathash};
        // An aid outside 0..3 leaves the filing unchanged. A byte above 127 is negative in Java,
        // so it is also ignored. The handler is re-filed only when the aid names a different
        // table.
        if (aid >= 0 && aid < tables.length && table != tables[aid]) {
            if (table != null) {
                table.remove(this);
            }
            table = tables[aid];
            // For example, aid 2 gives "2AC".
            APPLICATIONID = aid + "AC";
            // The handler is both key and value, so filing it twice keeps a single entry.
            table.put(this, this);
        }
    }

    /**
     * Synchronized so that messages sent from several threads are written whole and are not
     * interleaved.
     */
    public synchronized void sendHHMP(byte[] msg)
    {
        try {
            out.write(msg);
            out.flush();
        } catch (IOException e) {
            System.out.println("[PDA-ADAPTOR] can not send to the client: " + e);
        }
    }
}
