/*
 * Routes traffic between the socket server and the three application handlers. Inbound HHMP bytes
 * are decoded into a Hashtable and sent by its aid value to IMNet, SVG or SD, and SD start and
 * stop events are also reported to the PdaControlView. Outbound messages fan out to the
 * SocketHandler objects kept in the per-application Hashtables. Field initializers build the
 * handlers before the constructor body stores pcv, and the constructor then starts the TCPServer.
 */
package com.zenvotro.pdasharedlet;

import com.zenvotro.sdsharedlet.SDBitmap;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * PAdaptor dispatches messages between PDA clients and the plug-able
 * PDA Sharedlet interfaces: IMNet, SVG (PDA Sharedlet interface for
 * Scalable Vector Graphics) and SD (PDA Sharedlet interface for Slow Drawing).
 */

public class PAdaptor extends Thread {
	/**
	 * Receive messages from IM server and pass them to the appropriate
	 * application based on the application type character.
	 */
	public void getGMSMessage(String ra, String rb, String rc, String op, char msg){
		System.out.println("[PDA-ADAPTOR] "+ra+" "+rb+" "+rc+" "+op);
		
		// Only V or v reaches a handler, which passes op to SVG; I, D and C are accepted but do
		// nothing, and any other character prints an error.
		switch (msg){
			case 'I':
			case 'i':
				break;
			case 'V':
			case 'v':
				svg.getGMSMessage(op);
				break;
			case 'D':
			case 'd':
				break;
			case 'C':
			case 'c':
				break;
			default:
				System.out.println("[PDA-ADAPTOR] ERROR: Un-Registered Application Message");
				break;
		}
	}
	
	public void getSDMessage(SDBitmap sdb){
			sd.getGMSMessage(sdb);
		}
	
	public void getHHMP(byte hhmp[],int len){
    	// The decoded map must hold aid, because compareTo on a null aid throws. IMNet gets the
    	// decoded map, while SVG and SD get the raw bytes.
    	Hashtable ssg=hc.HHMPtoplain(hhmp,len);
    	String aid=(String)ssg.get("aid");

    	
		if (aid.compareTo("0")==0){
			im.getMessage(ssg);
		} else if (aid.compareTo("1")==0){
			svg.getMessage(hhmp);
		} else if (aid.compareTo("2")==0){
			String id=(String)ssg.get("eid");
			System.out.println("PAdaptor received event : "+id);
			// SD sees the event before the view does: eid 01 then calls SDStart and 99 calls
			// SDStop, and any other eid reaches only SD.
			sd.getMessage(hhmp);
			if (id.compareTo("01")==0){
				this.pcv.SDStart();
			} else if (id.compareTo("99")==0){
				this.pcv.SDStop();
			}
		}
		
		
    	System.out.println("machineID "+ssg.get("mid"));
    	System.out.println("applicationID "+ssg.get("aid"));
    	System.out.println("topicID "+ssg.get("tid"));
    	System.out.println("eventID "+ssg.get("eid"));
    	System.out.println("eventData "+ssg.get("edata"));
	}
	
	public void setHHMP(Hashtable ssg){
		byte[] hhmp=hc.plaintoHHMP(ssg);

		String aid=(String)ssg.get("aid");
		// An aid outside 0 to 3 leaves this empty map in place, so nothing is sent.
		Hashtable uniq=new Hashtable();
		
		if (aid.compareTo("0")==0){
			uniq=IMhash;
		} else if (aid.compareTo("1")==0){
			uniq=SVGhash;
		} else if (aid.compareTo("2")==0){
			uniq=SDhash;
		} else if (aid.compareTo("3")==0){
			uniq=TextChathash;
		}

		Enumeration uniqiterator = uniq.elements();
    	while (uniqiterator.hasMoreElements()) {	
        	sh=(SocketHandler)uniqiterator.nextElement();
        	// Only handlers whose APPLICATIONID is aid plus AC get the bytes; for example, aid 1
        	// matches 1AC.
        	String id=aid+"AC";
        	if (id.compareTo(sh.APPLICATIONID)==0){
        		sh.sendHHMP(hhmp);
        	}
    	}
}
	
	/**
	 * Sends the bytes unchanged to every SVG handler, with no APPLICATIONID check; setHHMP1 and
	 * setHHMP2 do the same for SD and IMNet.
	 */
	public void setHHMP0(byte hhmp[]){
		Enumeration uniqiterator = SVGhash.elements();
    	while (uniqiterator.hasMoreElements()) {	
    		sh=(SocketHandler)uniqiterator.nextElement();
    		sh.sendHHMP(hhmp);
    	}	
	}
	
	public void setHHMP1(byte hhmp[]){
		Enumeration uniqiterator = SDhash.elements();
    	while (uniqiterator.hasMoreElements()) {	
    		sh=(SocketHandler)uniqiterator.nextElement();
    		sh.sendHHMP(hhmp);
    	}	
	}
	
	public void setHHMP2(String msg){
		Enumeration uniqiterator = IMhash.elements();
    	while (uniqiterator.hasMoreElements()) {	
    		sh=(SocketHandler)uniqiterator.nextElement();
			sh.sendHHMP(msg.getBytes());
    	}	
	}
	
	public PAdaptor(PdaControlView pcv) {
		this.pcv =pcv;
		// run is called directly, so the TCPServer is created and started on the constructing
		// thread before the constructor returns.
		run();
	}
	
	public void run(){
		tc=new TCPServer(this);
		tc.start();
	}
		
	protected IMNet im = new IMNet(this);
	protected SVG svg = new SVG (this);
	protected SD sd = new SD (this);
	protected HHMPconverter hc=new HHMPconverter();
	public Hashtable IMhash = new Hashtable();
	public Hashtable SVGhash = new Hashtable();
	public Hashtable SDhash = new Hashtable();
	public Hashtable TextChathash = new Hashtable();
	
	protected TCPServer tc;
	protected SocketHandler sh;
	protected PdaControlView pcv;

}
