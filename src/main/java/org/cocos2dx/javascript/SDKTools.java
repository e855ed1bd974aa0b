/*
 * Offers a debug-gated log helper, a null-or-empty string check and a file copy that returns the
 * target path on success or an empty string on any failure, after printing the stack trace.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SDKTools
{
    public static boolean 	debug 		= false;

    public static void setDebugMode(boolean isDebug) 
    {
    	SDKTools.debug = isDebug;
    }
    
    public static void sdkLog(String content) 
    {
    	if(SDKTools.debug) {
    		Log.i("SDKTools", "[SDKTools Android]-" + content);
    	}
    }
    
	public static boolean isEmpty(String v) {
		return null == v || "".equals(v);
	}
	
	public static final int BUF_SIZE = 8*1024;
	public static String copyFile(String fromFilePath, String toFilePath)
	{
		// A missing path gives the empty-string failure result without touching the file system.
		if (SDKTools.isEmpty(fromFilePath) || SDKTools.isEmpty(toFilePath))
		{
			return "";
		}

		// The streams are closed on every path, a failed open or copy included.
		try (InputStream inputStream     = new FileInputStream(fromFilePath);
			 InputStream bufferedInput   = new BufferedInputStream(inputStream);
			 OutputStream bufferedOutput = new BufferedOutputStream(new FileOutputStream(toFilePath)))
		{
			byte[] buffer = new byte[BUF_SIZE];
			int n;
			// A short read returns fewer bytes than the buffer holds, so only n bytes are written;
			// end of stream returns -1 and ends the loop.
			while ((n = bufferedInput.read(buffer, 0, BUF_SIZE)) > 0)
			{
				bufferedOutput.write(buffer, 0, n);
			}
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return "";
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "";
		}

		// This is reached only after the streams have closed, and closing flushes the buffered
		// output to the target file.
		return toFilePath;
	}
}
