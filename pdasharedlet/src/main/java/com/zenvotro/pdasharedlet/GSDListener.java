/*
 * Asks the sharedlet for bitmap 0 every ten seconds and hands it to pcv.pa.getSDMessage, looping
 * forever; an interrupt during the sleep is only printed and polling continues.
 */
package com.zenvotro.pdasharedlet;

import com.zenvotro.sdsharedlet.SDBitmap;
import com.zenvotro.sdsharedlet.SDSharedlet;

public class GSDListener extends Thread{

	private PdaControlView pcv;
	private SDSharedlet m_sdsharedlet;
	public GSDListener(PdaControlView pcv,SDSharedlet sdsharedlet){
		this.pcv=pcv;
		m_sdsharedlet=sdsharedlet;
	}
	public void run(){
		while(true){
			SDBitmap bit= m_sdsharedlet.getBitmap(0);
			System.out.println("[PDA-SD] Update new bitmap ");
			pcv.pa.getSDMessage(bit);
			System.out.println("[PDA-ADAPTOR] Send Bitmap");
			try{
				Thread.sleep(10000);
			}
			catch(InterruptedException ie){
				System.out.println(ie.toString());
			}
		}
	}
}
