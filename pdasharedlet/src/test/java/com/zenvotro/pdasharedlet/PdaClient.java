package com.zenvotro.pdasharedlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A PDA client for the tests: sends HHMP messages to the gateway and reads what it answers.
 */
public class PdaClient {
    private Socket socket;
    private DataInputStream in;
    private StringBuffer text = new StringBuffer();

    /** Connects, trying for five seconds while the gateway's server starts. */
    public PdaClient() throws IOException, InterruptedException {
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket("localhost", Config.PDA_PORT);
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
    }

    /** Fields are joined with NUL, as IMNet reads them. */
    static String fields(String[] f) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < f.length; i++) {
            b.append(i > 0 ? "\u0000" : "").append(f[i]);
        }
        return b.toString();
    }

    public void send(int aid, String eid, String edata) throws IOException {
        byte[] data = edata.getBytes("ISO-8859-1");
        byte[] msg = new byte[data.length + 5];
        msg[1] = (byte) aid;
        msg[3] = (byte) eid.charAt(0);
        msg[4] = (byte) eid.charAt(1);
        System.arraycopy(data, 0, msg, 5, data.length);
        socket.getOutputStream().write(msg);
        socket.getOutputStream().flush();
        try {
            Thread.sleep(100); // one message a read: give the gateway time to take it
        } catch (InterruptedException e) {
        }
    }

    /** Reads the IM answers until they hold the text; returns all read so far, and forgets it. */
    public String until(String expected) throws IOException {
        byte[] buffer = new byte[4096];
        long end = System.currentTimeMillis() + 10000;
        while (text.indexOf(expected) < 0 && System.currentTimeMillis() < end) {
            socket.setSoTimeout(200);
            try {
                int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                text.append(new String(buffer, 0, n, "ISO-8859-1"));
            } catch (SocketTimeoutException e) {
            }
        }
        String all = text.toString();
        int at = all.indexOf(expected);
        text = new StringBuffer(at < 0 ? "" : all.substring(at + expected.length()));
        return all;
    }

    /** Reads exactly n bytes. */
    public byte[] read(int n) throws IOException {
        socket.setSoTimeout(15000);
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    /** Counts the bytes that come within the time. */
    public int available(int millis) throws IOException {
        socket.setSoTimeout(millis);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                got.write(buffer, 0, n);
            }
        } catch (SocketTimeoutException e) {
        }
        return got.size();
    }

    public void close() throws IOException {
        socket.close();
    }
}
