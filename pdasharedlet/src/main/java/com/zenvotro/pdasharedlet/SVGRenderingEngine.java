package com.zenvotro.pdasharedlet;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;

/**
 * SVGRenderingEngine keeps the SVG data of the meeting in tmpout.svg and renders it to JPEG.
 */
public class SVGRenderingEngine
{
    /**
     * Keeps the SVG data as tmpout.svg.
     */
    public void GetSVG(String data)
    {
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream("tmpout.svg"), "UTF-8");
            out.write(data);
            out.close();
        } catch (Exception e) {
            System.out.println("[PDA-SVG] can not keep the SVG data: " + e);
        }
    }

    /**
     * Renders the SVG file to a JPEG file the given number of pixels wide.
     */
    public void SVGRender(String svgFile, String jpgFile, double size)
    {
        try {
            JPEGTranscoder transcoder = new JPEGTranscoder();
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(0.8));
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, new Float((float) size));
            FileInputStream in = new FileInputStream(svgFile);
            OutputStream out = new FileOutputStream(jpgFile);
            transcoder.transcode(new TranscoderInput(in), new TranscoderOutput(out));
            out.close();
            in.close();
        } catch (Exception e) {
            System.out.println("[PDA-SVG] can not render " + svgFile + ": " + e);
        }
    }
}
