package com.zenvotro.sdsharedlet;

import com.zenvotro.sharedlet.Sharedlet;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.sharedlet.SharedletView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Stand-in for the slow-drawing sharedlet, another plug-in of the host: its current drawing is
 * the image file that the setting sd.image names (by default a small picture shipped here),
 * read anew for each bitmap.
 */
public class SDSharedlet implements Sharedlet {
    public static final String g_sharedletMIME = "application/x-sharedlet-sd";

    public SharedletView getView(String viewID) {
        return null;
    }

    public SharedletSessionLogic getSessionLogic(String logicID) {
        return null;
    }

    /** The drawing as RGB bytes; null when the image can not be read. */
    public SDBitmap getBitmap(int index) {
        try {
            String name = System.getProperty("sd.image");
            BufferedImage image = name == null ? ImageIO.read(SDSharedlet.class.getResource("sd.png"))
                : ImageIO.read(new File(name));
            SDBitmap bitmap = new SDBitmap();
            bitmap.width = image.getWidth();
            bitmap.height = image.getHeight();
            bitmap.data = new byte[bitmap.width * bitmap.height * 3];
            for (int y = 0; y < bitmap.height; y++) {
                for (int x = 0; x < bitmap.width; x++) {
                    int rgb = image.getRGB(x, y);
                    int i = (y * bitmap.width + x) * 3;
                    bitmap.data[i] = (byte) (rgb >> 16);
                    bitmap.data[i + 1] = (byte) (rgb >> 8);
                    bitmap.data[i + 2] = (byte) rgb;
                }
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
