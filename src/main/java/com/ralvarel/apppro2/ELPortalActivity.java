/*
 * Decides at each resume whether to open the live view of a camera reached directly over Wifi, or
 * the camera list. A background thread waits half a second and runs selectRunningMode, which does
 * an HTTP probe (launch_CGI, then performHttpGet, then convertStreamToString) against the camera's
 * AP address. It posts 1 or 0 to the main-thread handler made in onResume, which starts
 * ELCamActivity or CameraListActivity. onPause swaps in an idle handler, so a probe that finishes
 * late opens nothing. A separate P2P path, launch_DP2P_API, stores the session's remote IP in
 * m_device_ip for device_selected_callback.
 */
package com.ralvarel.apppro2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvarel.apppro2.VideoGLSurfaceView.SourceType;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ELPortalActivity extends CommBaseActivity 
{
	static final String SERVER_URL = "http://203.0.113.10:5432/gcm_server_php/register.php";
	/**
	 * Filled in onCreate from the SENDER_ID string resource, so it is empty until the first
	 * onCreate runs.
	 */
	static String SENDER_ID = "";
	/**
	 * Set in onCreate from getVerName, which yields an empty string when the package lookup fails.
	 */
	static String APPVER = null;
	
	/**
	 * Parallel lists read by performHttpGet: header i takes its name from this list and its value
	 * from the value list, so the value list must be at least as long as this one.
	 */
	private List<String> extraHttpGetHeaderNameArray  = null;
	private List<String> extraHttpGetHeaderValueArray = null;
	
	private Runnable httpRequestRunnable;
	/**
	 * The probe thread reads this field only when it finishes, so its result goes to whichever
	 * handler is current then: the routing one from onResume or the idle one from onPause.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Written only by launch_DP2P_API when the session mode is 2, and read by
	 * device_selected_callback; it is null until then.
	 */
	private String m_device_ip;
	private int    m_device_port;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portal);
        
		SENDER_ID = getResources().getString(R.string.SENDER_ID);
		APPVER    = getVerName(this);
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// Created on the main thread, so it handles messages there and can start activities; a
    	// value of 1 opens the live view and any other value opens the list.
    	handler = new Handler() 
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			if( msg.what == 1 )
    				ELPortalActivity.this.show_device_live();	
    			else
    				ELPortalActivity.this.show_available_device_list();
    		}
    	};
    	
    	Runnable runnable = new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
    			// Stays 0 if the sleep is interrupted, so an interruption leads to the camera
    			// list.
    			int net_find = 0;
    			
    			try { 
    			    Thread.sleep(500);
    			    // This blocks for up to two HTTP attempts, each bounded by the 1.5 s connect
    			    // and 5 s read timeouts, so it must run off the main thread, where Android
    			    // forbids network access.
    			    net_find = ELPortalActivity.this.selectRunningMode();
    			} 
    			catch (InterruptedException e)
    			{ 
    			    e.printStackTrace(); 
    			} 
    			// The field is read at send time, so after onPause the message reaches the idle
    			// handler and is dropped.
    			ELPortalActivity.this.handler.sendEmptyMessage(net_find);
    		}
    	};
    	
		//if AppShouldBeTerminated, then do not execute thread
		GlobalApplication theApplication = (GlobalApplication)getApplication();
		// When the application flag is set, the process exits at once and no probe is started.
		if(theApplication.bAppShouldBeTerminated == false)
		{
			Thread thread =  new Thread(runnable);
	    	thread.start();
		}
		else
		{
			Log.i("ELPortalActivity", "App will be terminated.");
			System.exit(0);
			finish();
		}
    }

    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// A probe still running reports to this idle handler, so it opens no screen once this one
    	// has left; onResume builds a new handler and probes again.
    	handler = new Handler();
    }

    // Returns 1 when connected over Wifi to a camera answering at 192.168.30.1 in AP mode, otherwise 0.
    private int selectRunningMode()
    {
		// Starts at 1 and drops to 0 on no connection, a non-Wifi connection, or two failed
		// probes.
		int result = 1;
		if(isConnectionAvailable()) 
        {
        	// The value -1 remains when there is no active network, and it never equals TYPE_WIFI.
        	int wMobile = -1;
        	ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo networkINfo = conMan.getActiveNetworkInfo();
    		if(networkINfo != null ){
    			// Wifi's type value is 1
    			wMobile = networkINfo.getType();
    		}        		
    		
    		// Use Wifi ...
    		if(wMobile == ConnectivityManager.TYPE_WIFI) 
    		{
				boolean run = false;
				
				// try the camera up to two times
				for(int i = 0; i < 2; i++)
				{
					if(launch_CGI(getSetting(this, "ap_camera_ip", "192.168.30.1"), "80", "/param.cgi?action=list&group=Interface1.NetworkType", "Interface1.NetworkType=Ap\n"))
					{
						run = true;
						break;
					}
				}
				if(!run) result = 0;
    		}
    		else
    		{
    			result = 0;
    		}
        }
        else // Network Error
        {
        	result = 0;
        }
		
		return result;
    }
    
	public String intToIp(int i) {

       return (i & 0xFF) + "." +
       ((i >>>= 8) & 0xFF) + "." +
       ((i >>>= 8) & 0xFF) + "." +
       ((i >>>= 8) & 0xFF) ;
    }

    private void show_device_live()
	{
		Bundle bundle = new Bundle();
        bundle.putString("server_ip", getSetting(this, "ap_camera_ip", "192.168.30.1"));
        bundle.putInt("server_port", 80);
        // An empty UID with the local LAN source type marks a direct local connection, not P2P.
        bundle.putString("target_UID", "");
        bundle.putInt("source_type", SourceType.SOURCE_TYPE_LOCALLAN);
        
        Intent intent = new Intent();
        intent.setClass(ELPortalActivity.this, ELCamActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
	}

    private void show_available_device_list()
	{
        Intent intent = new Intent();
        intent.setClass(ELPortalActivity.this, CameraListActivity.class);
        startActivity(intent);
	}

	/**
	 * First tries an IOTC session by UID, and opens the camera view in P2P mode at the session's
	 * remote IP when the mode is 2. Otherwise it probes m_device_ip over HTTP and opens the view
	 * with only the IP and port if the camera reports AP mode; if not, it still opens in P2P mode
	 * with whatever m_device_ip holds.
	 */
	private void device_selected_callback( String UID, String pwd )
	{
	    if( this.launch_DP2P_API( UID ) )
	    {
	        Bundle bundle = new Bundle();
    		bundle.putString("server_ip", m_device_ip);
    		bundle.putString("target_UID", UID );
    		bundle.putInt("server_port", 80);
    		bundle.putInt("source_type", SourceType.SOURCE_TYPE_P2P);
    		
    		Intent intent = new Intent();
    		intent.setClass(ELPortalActivity.this, ELCamActivity.class);
    		intent.putExtras(bundle);
            startActivity(intent);
	    }
	    else
	    {
	        boolean bHasLoginWifi = this.launch_CGI( m_device_ip, "80", "/param.cgi?action=list&group=Interface1.NetworkType", "Interface1.NetworkType=Ap\n" );
	        if( bHasLoginWifi )
	        {
	            // Unlike the other two branches, this bundle has no target_UID and no source_type.
	            Bundle bundle = new Bundle();
	            bundle.putString("server_ip", m_device_ip);
	            bundle.putInt("server_port", 80);
	            
	            Intent intent = new Intent();
	            intent.setClass(ELPortalActivity.this, ELCamActivity.class);
	            intent.putExtras(bundle);
	            startActivity(intent);
	        }
	        else
	        {
	            Bundle bundle = new Bundle();
	            bundle.putString("server_ip", m_device_ip);
	            bundle.putString("target_UID", UID );
	            bundle.putInt("server_port", 80);
	            bundle.putInt("source_type", SourceType.SOURCE_TYPE_P2P);
	            
	            Intent intent = new Intent();
	            intent.setClass(ELPortalActivity.this, ELCamActivity.class);
	            intent.putExtras(bundle);
	            startActivity(intent);
	        }
	    }
	}
    
	/**
	 * Starts IOTC with four master server hostnames, connects by UID and reads the session info.
	 * It returns true only when Sinfo.Mode is 2, storing the remote IP in m_device_ip; the log
	 * line calls mode 0 P2P and any other mode Relay.
	 */
	private boolean launch_DP2P_API(String device_UID)
	{
	    St_SInfo   Sinfo = new St_SInfo();
		new IOTCAPIs();

		int SID  = 0;
		
		System.out.println("StreamClient start...");
	
		int ret = IOTCAPIs.IOTC_Initialize( 0, "m1.iotcplatform.com", "m2.iotcplatform.com", "m4.iotcplatform.com", "m5.iotcplatform.com" );
		
		
		System.out.printf("IOTC_Initialize() ret = %d\n", ret);
		// Any nonzero return from IOTC_Initialize ends with false, and no connection is attempted.
		if (ret != 0) 
		{ 
			System.out.printf("IOTCAPIs_Device exit...!!\n"); 
			return false;
		}
		else
		{
		    SID = IOTCAPIs.IOTC_Connect_ByUID(device_UID);
			IOTCAPIs.IOTC_Session_Check(SID, Sinfo);
				
			String ip_string = new String(Sinfo.RemoteIP);
		    String str = "  " + (Sinfo.Mode == 0 ? "P2P" : "Relay") + ", NAT=type" + IOTCAPIs.IOTC_Get_Nat_Type() + ", ip=" + ip_string; 
			System.out.println(str);
				
			if( Sinfo.Mode == 2 )
			{
			    // trim removes leading and trailing characters up to U+0020, including NULs, so
			    // only the address text is stored.
			    m_device_ip = new String(Sinfo.RemoteIP).trim();
			    return true;
			}
			else
			{
			    return false;
			}
		}
	}
    
    /**
     * Returns true only when the fetched body equals expect_value exactly. Because
     * convertStreamToString ends every line with "\n", a one-line body "Interface1.NetworkType=Ap"
     * matches "Interface1.NetworkType=Ap\n". A null body, from any failure, gives false.
     */
    private boolean launch_CGI(String server_ip, String port, String query_string, String expect_value)
    {
        boolean result = false;
        
    	String httpGetRequestString = "http://"+ server_ip + query_string;
    	    	
    	String retString = performHttpGet(httpGetRequestString);

        if(retString != null) 
		{            
		    retString.trim();
		    
            if(retString.compareTo(expect_value) == 0) result = true;            
		}
		
        return result;
    }
    
	/**
	 * Returns the response body as text, or null when the request throws or the response has no
	 * entity. The status code is not checked, so the body of an error response is returned like
	 * any other.
	 */
	private String performHttpGet( String httpGetRequestString )
	{
		String retSrc=null;
		HttpClient client = null;
	    try 
	    {
	    	// Create a new HttpClient and Get Header
	    	HttpParams httpParameters = new BasicHttpParams();
	    	// Set the timeout in milliseconds	until a connection is established	.
	    	// The default value is zero, that means the timeout is not used.
	    	int timeoutConnection = 1500;
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    	// Set the default socket timeout (SO_TIMEOUT) 
	    	// in milliseconds which is the timeout for waiting for data.
	    	int timeoutSocket = 5000;
	    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    	
	    	client = new DefaultHttpClient(httpParameters);
	    	
	    	// Prepare a request object
	        HttpGet request = new HttpGet(httpGetRequestString);
	        
	        // Execute the request
	        HttpResponse response;
	        
	        // set extra header if exists
	        if( extraHttpGetHeaderNameArray != null )
	        {
	        	// Pairs each header name with the value at the same index.
	        	for(int i=0 ; i <  extraHttpGetHeaderNameArray.size() ; i++ )
	        	{
	        		String headerNameTmp  = extraHttpGetHeaderNameArray.get(i);
	        		String headerValueTmp = extraHttpGetHeaderValueArray.get(i);
	        	    request.setHeader(headerNameTmp, headerValueTmp);
	        	}
	        }
	        
	        // Get the response
	        response = client.execute(request);
	        HttpEntity entity = response.getEntity();
	        if (entity != null) 
	        {
	            InputStream instream = entity.getContent();
	            retSrc = convertStreamToString(instream);
	        }   
	    }
	    catch(Exception e){ 
	        e.printStackTrace();
	    }
	    finally {
	        // the client's connections are closed with it
	        if (client != null) client.getConnectionManager().shutdown();
	    }
	    
	    return retSrc;
	}
	
	/**
	 * readLine drops each line's "\n" or "\r\n", and every line then gets "\n" appended. So
	 * "a\r\nb" becomes "a\nb\n", and an empty stream gives "". After a read error, the text read
	 * so far is returned, and the stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) throws Exception 
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	    	while ((line = reader.readLine()) != null) 
	    	{
	    		sb.append(line + "\n");
	    	}
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	try {
	    		is.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	    return sb.toString();
	}    

    // Reads a setting from the preferences file CommBaseActivity keeps, or the fallback when unset.
    static String getSetting(Context context, String key, String fallback) {
        String value = context.getSharedPreferences("Preference_" + context.getPackageName(), 0).getString(key, "");
        // A stored empty string counts as unset, just like a missing key.
        return value.length() == 0 ? fallback : value;
    }

    /**
     * Returns this package's versionName from PackageManager, or "" when the lookup throws
     * NameNotFoundException.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            verName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("RG", e.getMessage());
        }
        return verName;
    }
}
