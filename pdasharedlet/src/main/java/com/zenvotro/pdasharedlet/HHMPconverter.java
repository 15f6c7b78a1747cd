package com.zenvotro.pdasharedlet;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * HHMPconverter turns HHMP messages into their plain fields and back. An HHMP message is five
 * header bytes, mid, aid and tid as numbers and the two characters of the event id, then the
 * event data as text.
 */
public class HHMPconverter
{
    static final String CHARSET = "ISO-8859-1";

    /**
     * The fields "mid", "aid", "tid" (numbers as text), "eid" (two characters) and "edata" of the
     * first len bytes of msg.
     */
    public Hashtable HHMPtoplain(byte msg[], int len)
    {
        Hashtable plain = new Hashtable();
        plain.put("mid", Integer.toString(msg[0]));
        plain.put("aid", Integer.toString(msg[1]));
        plain.put("tid", Integer.toString(msg[2]));
        try {
            plain.put("eid", new String(msg, 3, 2, CHARSET));
            plain.put("edata", new String(msg, 5, len - 5, CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        return plain;
    }

    /**
     * The HHMP message of the fields HHMPtoplain gives.
     */
    public byte[] plaintoHHMP(Hashtable plain)
    {
        try {
            byte[] eid = ((String) plain.get("eid")).getBytes(CHARSET);
            byte[] edata = ((String) plain.get("edata")).getBytes(CHARSET);
            byte[] msg = new byte[edata.length + 5];
            msg[0] = Byte.parseByte((String) plain.get("mid"));
            msg[1] = Byte.parseByte((String) plain.get("aid"));
            msg[2] = Byte.parseByte((String) plain.get("tid"));
            msg[3] = eid[0];
            msg[4] = eid[1];
            System.arraycopy(edata, 0, msg, 5, edata.length);
            return msg;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
