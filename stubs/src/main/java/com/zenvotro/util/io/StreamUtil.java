package com.zenvotro.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host's stream helper.
 */
public class StreamUtil {
    /** Reads the stream to its end and closes it; a null stream is a missing resource. */
    public static byte[] inputStreamToBytes(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("missing resource");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
