/*
 * Turns SD bitmaps into pixel arrays for PDA screens. Each update is decoded, flipped vertically,
 * scaled, rotated a quarter turn and grabbed back into an int array for SD.SendMessage. The
 * unscaled pixels stay in originalpixels, so zooms always start from the source. The Frame serves
 * as the component for createImage and MediaTracker.
 */
package com.zenvotro.pdasharedlet;

import com.zenvotro.sdsharedlet.SDBitmap;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.ReplicateScaleFilter;

class SDRenderingEngine extends Frame  {

	private Image img=null;
	private int width=0;
	private int height=0;
    private Image resizedimg=null;
    private int resizedwidth=240;
    private int resizedheight=340;
    private int zoomwidth=240;
    private int zoomheight=340;
    private int check=0;
    private int[] pixels=null;
    private int[] originalpixels;
    
	public SDRenderingEngine (int rw, int rh,SD sdr){
		resizedwidth=rw;
		resizedheight=rh;
		this.sdc=sdr;

	}
	
	public void update(){
	}
	
	public void paint(Graphics g){
	} 
		
	public void GetInitImage(){
			
		// Before the first update img is null and nothing is sent; otherwise the image goes out at
		// the current size without rescaling, and exceptions are dropped.
		if (img!=null){
			try {
		
				SendPixel(resizedwidth, resizedheight);
			} catch (Exception e){
				
			}
		}
	
	}
	
	public void GetUpdateImage(SDBitmap pixels){
		ColorModel model = ColorModel.getRGBdefault();
		
		int[] product=new int[pixels.width*pixels.height];
		originalpixels=new int [pixels.width*pixels.height];
		
		// pack the RGB bytes into ints, reversing the pixel order
		for (int i=0; i < pixels.data.length/3; i++){
			// Each pixel takes three bytes; the masks clear the sign bits that a shifted byte
			// carries. Writing to length-1-i reverses the whole array, which flips both axes.
			product[(pixels.data.length/3)-(i+1)] = ((pixels.data[i*3]<<16) &0x00ff0000)+(((pixels.data[(i*3)+1])<<8)&0x0000ff00)+((pixels.data[(i*3)+2])&0x000000ff);		
			}
		
		// mirror each row horizontally
		for (int i=0; i < pixels.height; i++){
			for (int j=0; j < pixels.width; j++){
				// Mirroring each row undoes the horizontal flip, so the net result is a vertical
				// flip; in a 2 by 2 image, pixel (0,0) ends at (1,0).
				originalpixels[(i*pixels.width)+j]=product[(i*pixels.width)+(pixels.width-j-1)];
			}
		}
		
		img=createImage(new MemoryImageSource( pixels.width, pixels.height, model, originalpixels, 0, pixels.width));
				
		this.width=pixels.width;
		this.height=pixels.height;
		// Width and height are passed swapped: with the 240 by 340 default the image is scaled to
		// 340 wide by 240 high, then rotated to 240 by 340 for sending.
		ScaleImage(resizedheight,resizedwidth);
		RotateImage(resizedheight,resizedwidth);
		SendPixel(resizedwidth, resizedheight);
	}
	
	
	public void ZoomImage(byte zoom){
	ColorModel model = ColorModel.getRGBdefault();
	// Level n selects 60n by 80n, so 3 gives 180 by 240; any other level keeps the previous zoom
	// size.
	switch (zoom){
    	case 1:
			zoomwidth=60;
			zoomheight=80;
			break;
    	case 2:
    		zoomwidth=120;
    		zoomheight=160;
    		break;
    	case 3:
    		zoomwidth=180;
    		zoomheight=240;
    		break;
    	case 4:
    		zoomwidth=240;
    		zoomheight=320;
    		break;
    	case 5:
    		zoomwidth=300;
    		zoomheight=400;
    		break;
    	case 6:
    		zoomwidth=360;
    		zoomheight=480;
    		break;
    	case 7:
    		zoomwidth=420;
    		zoomheight=560;
    		break;
    	case 8:
    		zoomwidth=480;
    		zoomheight=640;	
    		break;
		default:
		}
	
	// Built from the stored unscaled pixels, so GetUpdateImage must have run first, and zooms do
	// not compound.
	img=createImage(new MemoryImageSource(width,height, model, originalpixels, 0, width));
	
	ScaleImage(zoomheight,zoomwidth);
		RotateImage(zoomheight,zoomwidth);
		SendPixel(zoomwidth,zoomheight);
		resizedwidth=zoomwidth;
		resizedheight=zoomheight;
	}
	
	
	public void ScaleImage(int scalew, int scaleh){
	MediaTracker tracker= new MediaTracker(this);
			tracker.addImage(img,0);
			try {
				tracker.waitForID(0);
				// ReplicateScaleFilter copies or drops pixels without smoothing; waiting on both
				// tracker IDs lets img finish before it is read.
				ReplicateScaleFilter filter= new ReplicateScaleFilter (scalew, scaleh);
				img=createImage(new FilteredImageSource(img.getSource(),filter));
				tracker.addImage(img,1);
				tracker.waitForID(1);
			} catch (InterruptedException ioe) {}
	}
	
	public void RotateImage(int rw, int rh){
		int[] product=new int[rw*rh];
		int[] pixel=new int[rw*rh];
		
		MediaTracker tracker= new MediaTracker(this);
		tracker.addImage(img,0);
		try {
			tracker.waitForID(0);
			PixelGrabber grab= new PixelGrabber(img,0,0,rw,rh,pixel,0,rw);
			try {
				
				grab.grabPixels();
			} catch (InterruptedException ie2) {
				ie2.printStackTrace();
			}
			
		    for (int i=0; i< rh; i++){
		    	for (int j=0; j < rw; j++){
		    		// The pixel at row i, column j lands at row rw-1-j, column i of an rh-wide
		    		// image, which is a counter-clockwise quarter turn.
		    		product[((rw-j-1)*rh)+i]=pixel[j+(i*rw)];
		    	}
		    }
		    
		    img=createImage(new MemoryImageSource(rh,rw,product,0,rh));
			
		} catch (Exception e1){
			e1.printStackTrace();
		}
		
	}
	
	
	public void SendPixel(int pw, int ph){
		int[] pixel=new int[pw*ph];
		// Grabs pw by ph pixels from the top-left corner, row-major with pw per row.
		PixelGrabber grab= new PixelGrabber(img,0,0,pw,ph,pixel,0,pw);
		try {			
			grab.grabPixels();
		} catch (InterruptedException ie2) {
			ie2.printStackTrace();
		}
		try {
			this.sdc.SendMessage(pixel,pw,ph,0);
		} catch (Exception e){
			
		}
	}
	
	// Instance variables
	private SD sdc;
	protected PAdaptor parent;


	
}
