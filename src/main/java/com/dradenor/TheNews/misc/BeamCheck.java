package com.dradenor.TheNews.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradenor.TheNews.objects.Beam;

public class BeamCheck 
{
	private Beam mInstance;
	
	/**
	 * Throwing here makes loading BeamCheck itself fail when any NFC class is absent, so a caller
	 * can probe support through checkAvailable before creating Beam.
	 */
	static 
	{    
	  // Verify NFC class availability
	  try 
	  {      
	    Class.forName("android.nfc.NfcAdapter");
	    Class.forName("android.nfc.NdefMessage");
	    Class.forName("android.nfc.NdefRecord");
	    Class.forName("android.nfc.NfcEvent");
	  } 
	  catch (Exception ex) 
	  {
	    throw new RuntimeException(ex);
	  }
	}

	public static void checkAvailable() 
	{
	  /** 
	   * dummy method to verify we are able to load the class (and beameventcallback)
	   * without raising ClassNotFound
	   */
	}
	
	public BeamCheck(Context con, Activity act)
	{
		mInstance = new Beam(con,act);
	}
	
	public void handleIntent(Intent i)
	{
		mInstance.handleIntent(i);
	}
}
