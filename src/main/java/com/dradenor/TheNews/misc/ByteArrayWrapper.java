/*
 * Holds a byte array and copies index ranges of it, with start included and end excluded, into new
 * wrappers or UTF-8 strings. The one-argument forms run to the array's end.
 */
package com.dradenor.TheNews.misc;

import java.io.UnsupportedEncodingException;

public class ByteArrayWrapper 
{
	byte[] content;
	
	public byte[] getContent()
	{
		return content;
	}
	
	public void setContent(byte[] content)
	{
		this.content = content;
	}
	
	public ByteArrayWrapper substring(int start, int end)      
	{      
	    // End must not be below start, or the array size is negative and creation throws; e.g.
	    // start 2, end 5 copies bytes 2, 3, 4.
	    byte[] temp = new byte[end - start];      
	    for(int i = start, j=0; i < end; i++,j++)      
	    {      
	        temp[j] = content[i];      
	    }      
	        ByteArrayWrapper wrapper = new ByteArrayWrapper();      
	        wrapper.setContent(temp);
	        return wrapper;      
	}      
	
	public String substringAndToString(int start, int end)      
	{      
	    byte[] temp = new byte[end - start];      
	    for(int i = start, j=0; i < end; i++,j++)      
	    {      
	        temp[j] = content[i];      
	    }      
	  	// Stays empty if UTF-8 decoding fails.
	  	String result = "";
		try
		{
			result = new String(temp, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	  	return result;
	}   
	public String substringAndToString(int start)      
	{      
		return substringAndToString(start, content.length);
	}  
	
	public ByteArrayWrapper substring(int start)      
	{      
		return substring(start, content.length);
	}   
	
	@Override
	public String toString()
	{
		String result = "";
		try
		{
			result = new String(content, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
}
