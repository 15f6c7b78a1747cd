package com.zenvotro.pdasharedlet;

/**
 * HHMPUtil builds the HHMP messages of the SD interface: the five header bytes, then numbers of
 * three bytes each, most significant byte first.
 */
public class HHMPUtil
{
    /**
     * The size message: the header, width and height (len is 6, the bytes they take).
     */
    public byte[] GenerateHHMPmessage(byte mid, byte aid, byte tid, byte eid1, byte eid2,
                                      int w, int h, int len)
    {
        byte[] msg = header(mid, aid, tid, eid1, eid2, len);
        putInt(msg, 5, w);
        putInt(msg, 8, h);
        return msg;
    }

    /**
     * The pixel message: the header, then each of the count pixels as R, G and B.
     */
    public byte[] GenerateHHMPmessage(byte mid, byte aid, byte tid, byte eid1, byte eid2,
                                      int[] pixels, int count)
    {
        byte[] msg = header(mid, aid, tid, eid1, eid2, count * 3);
        for (int i = 0; i < count; i++) {
            putInt(msg, 5 + i * 3, pixels[i]);
        }
        return msg;
    }

    private byte[] header(byte mid, byte aid, byte tid, byte eid1, byte eid2, int len)
    {
        byte[] msg = new byte[len + 5];
        msg[0] = mid;
        msg[1] = aid;
        msg[2] = tid;
        msg[3] = eid1;
        msg[4] = eid2;
        return msg;
    }

    private void putInt(byte[] msg, int at, int value)
    {
        msg[at] = (byte) (value >> 16);
        msg[at + 1] = (byte) (value >> 8);
        msg[at + 2] = (byte) value;
    }
}
