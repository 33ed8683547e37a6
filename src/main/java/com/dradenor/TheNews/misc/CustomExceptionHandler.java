/*
 * Builds a text report from an uncaught exception and every cause in its chain, each with its
 * stack trace. The report is saved to a file when a name was given, then the exception goes on to
 * the handler that was default at construction.
 */
package com.dradenor.TheNews.misc;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	private Thread.UncaughtExceptionHandler defaultUEH;
	private String filename;             

	public CustomExceptionHandler(String filename) 
	{
		this.filename = filename;  
		// Read once here, so later changes to the default handler are not followed.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}
	 public void uncaughtException(Thread t, Throwable e) 
	 {
		 String report = "";
		 StackTraceElement[] arr = e.getStackTrace();
		 report += e.toString()+"\n\n";
		 report += "--------- Stack trace ---------\n\n";
		 for (int i=0; i<arr.length; i++)
		 {
			 report += "    "+arr[i].toString()+"\n";
		 }
		 report += "-------------------------------\n\n";
		 // append the whole chain of causes
		 Throwable cause = e.getCause();
		 
		 while(cause != null) 
		 {	          
			report += "--------- Cause ---------\n\n";
			report += cause.toString()+"\n\n";
			arr = cause.getStackTrace();
			for (int i=0; i<arr.length; i++)
			{
				report += "    "+arr[i].toString()+"\n";
			}
			
			report += "-------------------------------\n\n";
			cause = cause.getCause();
		 }

		 // With a null name the report is built but not saved.
		 if(filename != null) 
			{
				writeToFile(report);
			}
	            // Call original handler.  
		  defaultUEH.uncaughtException(t, e);
	 }

	private void writeToFile(String stacktrace) 
	{
		 try 
		 {
			 // FileWriter without an append flag replaces any earlier report; write errors are
			 // only printed.
			 BufferedWriter bos = new BufferedWriter(
			 new FileWriter(filename));
			 bos.write(stacktrace);
			 bos.flush();
			 bos.close();
		 } 
		catch (Exception e) 
		{
			 e.printStackTrace();
		}
	 }

}
