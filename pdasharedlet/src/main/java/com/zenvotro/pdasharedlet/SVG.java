/*
 * Renders SVG data to JPEG and streams it to PDA clients in fixed 64-byte messages through
 * PAdaptor.setHHMP0. getGMSMessage picks an operation from the first character and adjusts the
 * render size. It then renders into whichever of two temp files is not marked newest, marks that
 * file newest and calls SendData. SendData locks the file, sends open, image and end events, and
 * frees it. FileSharingControl holds the lock and newest-file state shared across these steps.
 */
package com.zenvotro.pdasharedlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SVG interface enables the adoption of SVG Applet in Pocket PC.  
 */

public class SVG {

	public void getMessage(byte message[]){
		System.out.println(message[0]+" "+message[1]+" "+message[2]+" "+message[3]+" "+message[4]+" ");
	}
	


	public SVG( PAdaptor pa){
		System.out.println("SVG_PDA Adaptor is started..");
		this.parent=pa;
		
		init_rendering();
	 }
	 
	public void init_rendering(){
		fsc=new FileSharingControl();
		svgRE=new SVGRenderingEngine();
		// Both files start free, so the first render can lock one.
		fsc.FreeFile(File1);
		fsc.FreeFile(File2);
		EventMessage=NoEvent;
	}
	
	public void SendData(int FileName){
		if (FileName == File2){
			try {
				// Mode S is held while the file is read for sending; rendering holds mode M.
				fsc.LockFile(File2,S);
				inputfileS = new FileInputStream("tmpout2.jpg");
				try {
		    		// One open event goes first, then the image chunks, then one end event.
		    		SendMessage(OpenEventBus);			
					SendMessage(UpdateImage);
					SendMessage(EndofImage);    	
			  	inputfileS.close();
				System.out.println("Finish sending image file2");
				fsc.FreeFile(File2);
				} catch (IOException ie2) {} 	  
			} catch (IOException ie){
	  		}
		} else if (FileName == File1){
			try {
				fsc.LockFile(File1,S);
				inputfileS = new FileInputStream("tmpout1.jpg");
				try {
			    		SendMessage(OpenEventBus);			
						SendMessage(UpdateImage);
						SendMessage(EndofImage);
			    		    	
				  inputfileS.close();
				fsc.FreeFile(File1);
				} catch (IOException ie2) {}
			} catch (IOException ie){
  			}
		}
	}
	

	
	 public int SendMessage(int EventType) {
		byte Data[]=new byte[DataLength];
	  	int read=0;
		int j;
	    
		try {
	    	if (EventType==UpdateImage){
	    		// Each read takes up to 59 bytes, leaving room for the five-byte header; a
	    		// 130-byte file gives chunks of 59, 59 and 12. Bytes past a short chunk stay zero.
	    		while((read=inputfileS.read(Data))!= -1){
	    			byte outMessage[]=new byte[MessageLength];
    	  			outMessage[0]= mid;
    	  			outMessage[1]= aid;
    	  			outMessage[2]= tid;
    	  			outMessage[3]= eid1;
    	  			outMessage[4]=(byte) EventType;
 
    	  			for (j=0; j < read; j++){
    	  				outMessage[j+TagLength]= Data[j];
    	  				
    	  			}
        	  
    	  			parent.setHHMP0(outMessage);
    	  			}

    	    	} else{
    	    		// Events other than UpdateImage carry only the header, with all 59 data bytes
    	    		// zero.
    	    		byte outMessage[]=new byte[MessageLength];
	    			outMessage[0]= mid;
	    			outMessage[1]= aid;
	    			outMessage[2]= tid;
	    			outMessage[3]= eid1;
	    			outMessage[4]=(byte) EventType;
	    			parent.setHHMP0(outMessage);
	    		}
		} catch (IOException ie)  {
	    	}
	    // A read that throws ends the loop, and 1 is still returned.
	    return 1;
    }
    
    public int ReceiveMessage() {
	    	try {
	    		byte inMessage[]= new byte[1024];
	    		inputS.read(inMessage);
	    		// Returns the fifth byte, the slot where SendMessage writes the event type; on
	    		// IOException it returns NoEvent, which is 0.
	    		return inMessage[4];
	    	} catch (IOException ie3) {
	    	System.out.println(ie3);
	   		}
	   	return NoEvent;  	
    }
    

    public void getGMSMessage(String s) { 
	   // The first character is the operation and the rest is SVG data; an empty string makes
	   // substring throw.
	   String operationID = s.substring(0,1);
	   String pdata = s.substring(1);
	   
	   if (operationID.equals("1" )){
		   // Operation 1 restores the size to 230 and parses the new SVG data before rendering.
		   currentsize=originalsize;
		   svgRE.GetSVG(pdata);
	       // Renders alternate: if File1 or nothing is newest the output is tmpout2.jpg, and if
	       // File2 is newest it is tmpout1.jpg, so a render does not write the file last marked
	       // newest.
	       if (fsc.NewFileStatus() == File1 || (fsc.NewFileStatus() == 0)){
    	  	fsc.LockFile(File2,M);
    	  	svgRE.SVGRender("tmpout.svg", "tmpout2.jpg", currentsize);
    	  	fsc.FreeFile(File2);
    	  	fsc.MarkNewFile(File2);
    	  	SendData(File2);
	       } else if (fsc.NewFileStatus()== File2){	
    	   	fsc.LockFile(File1,M);
    	   	svgRE.GetSVG(pdata);
        	svgRE.SVGRender("tmpout.svg", "tmpout1.jpg", currentsize);
        	fsc.FreeFile(File1);
        	fsc.MarkNewFile(File1);
        	SendData(File1);
       	}
	}
   
   if (operationID.equals("2")){
	    
	   // Zooming in multiplies by 1.2, so 230 becomes 276; the tmpout2.jpg branch renders the
	   // existing tmpout.svg without parsing pdata.
	   currentsize = currentsize * 1.2;
	   if (fsc.NewFileStatus() == File1 || (fsc.NewFileStatus() == 0)){
   	  	fsc.LockFile(File2,M);
   	  	svgRE.SVGRender("tmpout.svg", "tmpout2.jpg", currentsize);
   	  	fsc.FreeFile(File2);
   	  	fsc.MarkNewFile(File2);
   	  	SendData(File2);
      } else if (fsc.NewFileStatus()== File2){	
   	   	fsc.LockFile(File1,M);
   	   	svgRE.GetSVG(pdata);
       	svgRE.SVGRender("tmpout.svg", "tmpout1.jpg", currentsize);
       	fsc.FreeFile(File1);
       	fsc.MarkNewFile(File1);
       	SendData(File1);
      }
  }	
	
   if (operationID.equals("3")){	
	
	   // Zooming out divides by 1.2, so one zoom in and then one zoom out brings 230 back to 230,
	   // apart from rounding.
	   currentsize = currentsize / 1.2;	
	   if (fsc.NewFileStatus() == File1 || (fsc.NewFileStatus() == 0)){
   	  	fsc.LockFile(File2,M);
   	  	svgRE.SVGRender("tmpout.svg", "tmpout2.jpg", currentsize);
   	  	fsc.FreeFile(File2);
   	  	fsc.MarkNewFile(File2);
   	  	SendData(File2);
      } else if (fsc.NewFileStatus()== File2){	
   	   	fsc.LockFile(File1,M);
   	   	svgRE.GetSVG(pdata);
       	svgRE.SVGRender("tmpout.svg", "tmpout1.jpg", currentsize);
       	fsc.FreeFile(File1);
       	fsc.MarkNewFile(File1);
       	SendData(File1);
      }
	}
	    
   }
  

    protected PAdaptor parent;
   
    protected byte[] message= new byte[64];
    
    // Instance variables
    private FileOutputStream outputfileM = null;
    private DataInputStream inputM = null;
    private FileInputStream inputfileS = null;
    private DataInputStream inputS = null;
    private DataOutputStream outputS = null;
    
    private int EventMessage = 0x00; //0               
    private int OpenEventBus = 0x01; //1                  
    private int UpdateImage = 0x02; //2                    
    private int EndofImage = 0x03; //3                     
    private int NoEvent =  0x00; //0                       
    private int MessageLength = 64;
    private int DataLength = MessageLength-5; //59               
    private int TagLength = 5;
    private int M = 0x01;
    private int S = 0x02;
    private int N = 0x00;
    private int File1 = 0x01;
    private int File2 = 0x02;
    private byte mid=(byte) 1;
    private byte aid=(byte) 1;
    private byte tid=(byte) 0;
    private byte[] eid = new byte[2];
    private byte eid1=(byte) NoEvent;
    private byte eid2=(byte) NoEvent;
    private byte[] edata=new byte[MessageLength];
    
    
    /**
     * The size passed to SVGRender; operation 1 resets currentsize to it.
     */
    private double originalsize=230;
    private double currentsize=230;
    private int OK=1;
    private int NG=0;
    private FileSharingControl fsc;
    
    SVGRenderingEngine svgRE;
    
    protected boolean isChanged=false;
}
