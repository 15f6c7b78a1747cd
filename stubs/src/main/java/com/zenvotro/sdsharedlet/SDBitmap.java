package com.zenvotro.sdsharedlet;

/**
 * Stand-in for the slow-drawing sharedlet's bitmap: width, height and 3 bytes (R, G, B) a pixel,
 * row by row from the top left.
 */
public class SDBitmap {
    public int width;
    public int height;
    public byte[] data;
}
