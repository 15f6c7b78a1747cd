/*
 * Keeps the five header bytes of the latest inbound SD message and turns its event into a request
 * to the rendering engine. The bitmaps that the engine produces go back out through
 * PAdaptor.setHHMP1 with that header. SDBitmap updates from getGMSMessage also pass through the
 * engine and end in SendMessage.
 */
package com.zenvotro.pdasharedlet;

import com.zenvotro.sdsharedlet.SDBitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * SD interface relays Slow Drawing images to PDA clients.
 */

public class SD{
	
	public void getMessage(byte message[]){
		System.out.println(message[0]+" "+message[1]+" "+message[2]+" "+message[3]+" "+message[4]+" ");
		String b=new String(message);
		System.out.println("getMesesage : "+b);
		
		// The message must have at least five bytes; they overwrite the header used by every later
		// SendMessage.
		mid=message[0];
		aid=message[1];
		tid=message[2];
		eid1=message[3];
		eid2=message[4];
	
	
		ReceiveMessage();
	}
		
    public SD(PAdaptor pa) {
        
        System.out.println("SD_PDA Adaptor is running");
        this.parent= pa;
        // The engine starts with a 240 by 340 target size, which GetUpdateImage sends at.
        sdRE = new SDRenderingEngine (240,340,this);
    }
            
    /**
     * Send the bitmap parameters and the bitmap to the PDA SD clients
     */
    public void SendMessage(int[] bm, int w, int h, int opts) {
        // The size message goes out before the pixel message, and both carry the stored header.
        byte[] sizeMessage=hu.GenerateHHMPmessage(mid,aid,tid,eid1,eid2,w,h,6);		
	    	 parent.setHHMP1(sizeMessage);
	    	 
	    	 byte[] pixelMessage=hu.GenerateHHMPmessage(mid,aid,tid,eid1,eid2,bm,w*h);
		    	parent.setHHMP1(pixelMessage);

    }
    
    public void ReceiveMessage() {
    	String e1="";
    	String e2="";
    	byte eid[]=new byte[2];
    	eid[0]=eid1;
    	eid[1]=eid2;
    	
   
    		// The two event bytes are read as characters: a first character of 2 resends the
    		// current image, 3 requests a zoom, and e2 is only printed.
    		String eidString=new String(eid);
    		e1=eidString.substring(0,1);
    		e2=eidString.substring(1,2);
    		if (e1.compareTo("2")==0){
    			sdRE.GetInitImage();
    			System.out.println("GetInitImage");
    		}
    		 if (e1.compareTo("3")==0){
    			 // The raw second event byte is passed as the zoom level.
    			 sdRE.ZoomImage(eid2);
    			
    		 }
    	 	
         System.out.println("receive int: "+eid1+" "+eid2);
         System.out.println("receive string: "+e1+"evt2: "+e2);
       
    }
        
   
    public void getGMSMessage(SDBitmap cf) {
        sdRE.GetUpdateImage(cf);
  
    }

    // Instance variables 
    private DataInputStream inputM = null;
    private DataInputStream inputS = null;
    private DataOutputStream outputS = null;
    
    private int EventMessage = 0x00; //0               
    private int OpenEventBus = 0x01; //1                  
    private int UpdateImage = 0x02; //2                    
    private int EndofImage = 0x03; //3                     
    private int NoEvent =  0x00; //0                       
    private int TagLength = 5;
    private int intlength=3;

	/**
	 * Header defaults, used until the first getMessage replaces them.
	 */
	private byte mid=2;
	private byte aid=2;
	private byte tid=0;
	private byte eid1=(byte) 0;
	private byte eid2=(byte) 0;
	private byte[] message;
	
	SDRenderingEngine sdRE;
 	HHMPUtil hu=new HHMPUtil();

	protected PAdaptor parent;
	protected boolean isChanged=false;

}
