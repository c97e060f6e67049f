/*
 * Downloads numbered data files over HTTP into a local directory given as the first argument. main
 * builds 56 names, Data00.d1 through Data27.d2, and passes each one to downloadFile, which
 * prepends a base URL taken from the download.prefix system property or a default and calls
 * download. download streams the response into the file 1024 bytes at a time and prints the byte
 * count.
 */
package com.sysaria.android.miniwarrorssanguo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTest{
	 public static void download(String address,String localFileName){
	  OutputStream out = null;
	  URLConnection conn = null;
	  InputStream in = null;
	  try {
	   URL url = new URL(address);
	   // The output file is created before the connection opens, so a failed download can leave an
	   // empty or partial file; exceptions are printed, not rethrown, so the loop in main keeps
	   // going.
	   out = new BufferedOutputStream(new FileOutputStream(localFileName));
	   conn = url.openConnection();
	   in = conn.getInputStream();
	   byte[] buffer = new byte[1024];
	   int numRead;
	   long numWritten = 0;
	   while ((numRead = in.read(buffer)) != -1) {
	    out.write(buffer, 0, numRead);
	    numWritten += numRead;
	   }
	   System.out.println(localFileName + "\t" + numWritten);
	  } catch (Exception exception) {
	   exception.printStackTrace();
	  } finally {
	   try {
	    if (in != null) {
	     in.close();
	    }
	    if (out != null) {
	     out.close();
	    }
	   } catch (IOException ioe) {
	   }
	  }
	 }
	 
	 public static void downloadFile(String filename,String dir) {
		 String prefix=System.getProperty("download.prefix", "http://downloads.example/GameUpdate/MiniWarriors/Kakao/");
		 download(prefix+filename, dir+"/"+filename);
	 }
	 
	 public static void main(String[] args) {		 
		 String filePrefix="Data";
		 String fileEnd=".d";
 		 long t = System.currentTimeMillis();
		 for (int i=0; i<28; ++i) {
			 for (int j=1; j<3; ++j) {
				 String filename=null;
				 // Indexes below 10 are zero-padded: i=7, j=2 gives "Data07.d2", while i=12, j=1
				 // gives "Data12.d1".
				 if(i<10) {
					 filename=filePrefix+"0"+i+fileEnd+j;
				 }
				 else {
					 filename=filePrefix+i+fileEnd+j;
				 }
				 System.err.println("download start " + filename);
				 downloadFile(filename,args[0]);
				 System.err.println("download end " + filename);
			 }
		 }
		 t = System.currentTimeMillis() - t;
		 System.err.println("download time total seconds "+t);
	 }
}
