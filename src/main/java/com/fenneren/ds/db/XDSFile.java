/*
 * Saves a single Java object to a file path with standard serialization and reads it back, so a
 * stored object and everything it references must be Serializable. Both methods open their own
 * stream, close it in a finally block and log every exception through XDSDebug instead of
 * throwing.
 */
package com.fenneren.ds.db;

import com.fenneren.ds.agent.XDSDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * CLASS:
 * 	public class XDSFile
 * 
 * DESCRIPTION:
 * 	XDS Local File Access Routine 
 *
 */
public class XDSFile 
{
	/*
	 *******************************************************************
	 * @brief	local file exist check
	 *
	 * @param	1. file path
	 *
	 * @remark	local file exist check
	 * 
	 *******************************************************************
	 */	
	public static boolean xdsFileExist(String szFilePath)
	{
		File file = null;
		
		file = new File(szFilePath);
		
		// A directory path also counts as existing, since File.exists does not check the kind of
		// entry.
		return file.exists();
	}
	
	/*
	 *******************************************************************
	 * @brief	local file read
	 *
	 * @param	1. file path
	 *
	 * @remark	local file read
	 * 
	 *******************************************************************
	 */		
	public static Object xdsFileRead(String szFilePath)
	{
		ObjectInputStream yObjectInputStream = null;		
		FileInputStream   yFileInputStream = null;
		Object 			  yResult = null; 
		
		try 
		{
			yFileInputStream = new FileInputStream(szFilePath);
			yObjectInputStream = new ObjectInputStream(yFileInputStream); 
			// Only the first object in the file is read. Any failure, such as a missing file or an
			// unknown class, leaves yResult null, so a null return cannot tell an error from a
			// stored null.
			yResult = yObjectInputStream.readObject(); 
		} 
		catch (Exception ex) 
		{		
			XDSDebug.XDS_DEBUG_EXCEPTION(ex.toString());
		} 
		finally 
		{
			if (yObjectInputStream != null) 
			{ 
				try
				{
					yObjectInputStream.close(); 
				}
				catch (IOException ex) 
				{ 
					XDSDebug.XDS_DEBUG_EXCEPTION(ex.toString());
				} 	
			}
			else if (yFileInputStream != null) 
			{ 
				// The object stream failed to open, so the file stream is closed by itself.
				try
				{
					yFileInputStream.close(); 
				}
				catch (IOException ex) 
				{ 
					XDSDebug.XDS_DEBUG_EXCEPTION(ex.toString());
				} 	
			}
		}
		
		return yResult;
	}
	
	/*
	 *******************************************************************
	 * @brief	local file write
	 *
	 * @param	1. file path
	 *
	 * @remark	local file write
	 * 
	 *******************************************************************
	 */
	public static boolean xdsFileWrite(String szFilePath, Object pObject)
	{
		ObjectOutputStream yObjectOutputStream = null;
		boolean 		   bResult 			   = false;
		
		try 
		{
			// FileOutputStream creates the file or truncates an existing one, so the old contents
			// are lost here even if writeObject then fails.
			yObjectOutputStream = new ObjectOutputStream(new FileOutputStream(szFilePath));
			yObjectOutputStream.writeObject(pObject);
			
			// Set only after writeObject returns; an error while closing is logged below and does
			// not change the result.
			bResult = true;
		} 
		catch (Exception ex) 
		{
			XDSDebug.XDS_DEBUG_EXCEPTION(ex.toString());
		} 
		finally 
		{
			if (yObjectOutputStream != null) 
			{
				try 
				{
					yObjectOutputStream.close();
				} 
				catch (IOException ex) 
				{ 
					XDSDebug.XDS_DEBUG_EXCEPTION(ex.toString());
				}  				
			}
		}

		return bResult;
	}	
}
