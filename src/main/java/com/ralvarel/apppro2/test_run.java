/*
 * Sends one HTTP GET to a device address and turns the reply into a short string. A 200 reply
 * gives its body without a trailing newline, a 204 reply or a body of at most one character gives
 * "OK", and any other status gives null. Request failures are printed and rethrown.
 */
package com.ralvarel.apppro2;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class test_run {
	private static final boolean DEBUG = true;
	
	// -------------
	// get command
	// -------------
	public static String getCmd(String ipaddr, String url) throws Exception{

		String strResult =null;
  		// url is appended right after ipaddr with no separator, so it carries its own leading
  		// slash or port.
  		String httpUrl = "http://" + ipaddr + url;
  		
  		if (DEBUG) Log.v("test_run","httpUrl : " + httpUrl);
  		
  		if (DEBUG) System.out.println("tester(getCmd)-->" + httpUrl);
  		
  		HttpGet httpRequest = new HttpGet(httpUrl);       
        /*get http client*/
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse httpResponse = null;
        
        try{
        	/*get response*/
        	httpResponse = httpclient.execute(httpRequest);
        	
        }catch(Exception e){
        	// A failed request is passed on to the caller.
        	e.printStackTrace();
        	throw e;
        }
        
		// Reached only after execute succeeded, so httpResponse is set here.
		int getCode = httpResponse.getStatusLine().getStatusCode();
  		if(getCode == HttpStatus.SC_OK){
  		 	String check_buf = EntityUtils.toString(httpResponse.getEntity());
  		 	int req_len=check_buf.length();
  		 	// Only one trailing newline is removed, so "ON\n" becomes "ON"; a body of length 0 or
  		 	// 1, such as a lone "\n", is replaced by "OK".
  		 	if (req_len>1){
  		 		String rn =check_buf.substring(req_len-1, req_len);
  		 		if (rn.equals("\n")){
  		 			check_buf =check_buf.substring(0, req_len-1);
  		 		}  		 	
  		 		strResult = check_buf;
  		 	}else{
  		 		check_buf="OK";
  		 		strResult = check_buf;
  		 	}  		 	
	        if (DEBUG) System.out.println("tester(SC_OK)-->[" + check_buf+"]");
  		}else if(getCode == HttpStatus.SC_NO_CONTENT){
  			strResult="OK";
  	        if (DEBUG) System.out.println("tester(SC_NO_CONTENT)-->");
  		}else{
  	        if (DEBUG) System.out.println("tester(ex_error)-->" + getCode);
  		}
        // Each call builds its own DefaultHttpClient, whose connection manager is shut down here
        // once the status has been handled.
        httpclient.getConnectionManager().shutdown();
        return strResult;
	}
}
