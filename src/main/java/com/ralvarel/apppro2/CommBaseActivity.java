/*
 * Runs HTTP GET, POST and multipart file uploads on background threads and reports each outcome
 * back on the UI thread through overridable hooks. A start method checks its arguments, starts a
 * worker thread and may show a progress dialog. The thread calls a perform method, which posts a
 * runnable with runOnUiThread; that runnable dismisses the matching dialog and then calls the
 * didFinish or didFail hook. GET requests go through the P2P client instead of HTTP when
 * setP2PMode enabled it. The class also stores strings in SharedPreferences, checks connectivity
 * and screen size, and downloads a file with its own success and failure hooks.
 */
package com.ralvarel.apppro2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Subclasses get results by overriding the did* hooks and the two download hooks; all of them are
 * empty by default and run on the UI thread.
 */
public class CommBaseActivity extends CropMonitoredActivity {

    /**
     * Both values are milliseconds (10000 = 10 seconds) and are applied only by performHttpGet and
     * performHttpPost; the HttpURLConnection paths set no timeouts.
     */
    private class Constants {
        public static final int CONNECTION_TIMEOUT = 10000;
        public static final int SOCKET_TIMEOUT = 10000;
    }

    /**
     * One field serves every GET in flight: startHttpGet sets it, and whichever GET runnable runs
     * first dismisses and clears it.
     */
    private ProgressDialog httpGetProgressDialog = null;
    /**
     * Shared by startHttpPost and startHttpPostFile; the POST runnables clear it, including when
     * posted by performHttpPostStream.
     */
    private ProgressDialog httpPostProgressDialog = null;
    /**
     * Independent of the request dialogs; only launchCommonProgressDialog and
     * dismissCommonProgressDialog touch it.
     */
    private ProgressDialog commonProgressDialog = null;
    /**
     * Only startHttpGet reads this flag; every POST and upload always uses HTTP.
     */
    private boolean bEnableP2PMode = false;

    private DP2PContext m_DP2PInstance = null;
    /**
     * Non-null only after setP2PMode was last called with true; performP2PHttpGet calls it without
     * a null check.
     */
    DP2P_Client theP2PClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Toast.makeText needs a Looper thread, so call this from the UI thread, for example from
     * inside a did* hook.
     */
    public void toast(String msg) {
        Toast.makeText(CommBaseActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Dismissing the previous dialog first keeps a single common dialog on screen, so the field
     * never drops a dialog that is still showing. The final true makes the dialog indeterminate.
     */
    protected void launchCommonProgressDialog(String promptString1, String promptString2) {
        if (commonProgressDialog != null) {
            commonProgressDialog.dismiss();
            commonProgressDialog = null;
        }

        commonProgressDialog = ProgressDialog.show(this, promptString1, promptString2, true);
    }

    /**
     * When no dialog is showing, this does nothing, so it can be called more than once.
     */
    protected void dismissCommonProgressDialog() {
        if (commonProgressDialog != null) {
            commonProgressDialog.dismiss();
            commonProgressDialog = null;
        }
    }

    /**
     * The preferences file is named after the package, e.g. "com.ralvarel.apppro2" gives
     * "Preference_com.ralvarel.apppro2". If the package lookup fails, "DefaultPreference" is used.
     * getPreferenceString builds the name the same way, so the two must stay in step or stored
     * values will not be found.
     */
    public void setPreferenceString(String keyString, String contentString) {
        String PreferenceName = "";
        try {
            PreferenceName = "Preference_" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
        }
        catch (PackageManager.NameNotFoundException e) {           
            e.printStackTrace();
            PreferenceName =  "DefaultPreference";
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getSharedPreferences(PreferenceName, 0);
        // commit() writes to disk synchronously on the calling thread; its boolean result is
        // ignored, so a failed write goes unreported.
        settings.edit().putString(keyString, contentString).commit();
    }

    public String getPreferenceString(String keyString) {
        String PreferenceName = "";
        try {
            PreferenceName = "Preference_" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
        }
        catch (PackageManager.NameNotFoundException e) {           
            e.printStackTrace();
            PreferenceName =  "DefaultPreference";
        }
        SharedPreferences settings = getSharedPreferences(PreferenceName, 0);
        // A key that was never stored returns "", the same value a caller gets after storing an
        // empty string.
        String contentString = settings.getString(keyString, "");
        return contentString;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network. A network that is still
     * connecting also counts, so true does not promise that a request will succeed.
     */
    public boolean isConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Every call with true creates a new client from the given instance. Passing false drops the
     * client, and later GETs then go over plain HTTP.
     */
    public void setP2PMode(boolean enableP2PMode, DP2PContext DP2PInstance) {
        bEnableP2PMode = enableP2PMode;
        m_DP2PInstance = DP2PInstance;

        if(bEnableP2PMode)
            theP2PClient = new DP2P_Client(m_DP2PInstance);
        else
            theP2PClient = null;
    }

    /**
     * Returns the flag set by setP2PMode.
     */
    protected boolean En_p2pMode() {
        return bEnableP2PMode;
    }

    /**
     * Returns false only for a null or empty URL. True means the worker thread started; the
     * outcome arrives later through didFinishWithGetRequest or didFailWithGetRequest. When this
     * runs on the UI thread, a posted result runnable cannot run before it returns, so the dialog
     * field is set before any runnable tries to dismiss it, even though the thread starts first.
     */
    protected boolean startHttpGet(String targetHttpGetString, boolean showProgressDialog, String promptString1, String promptString2, List<String> extraHeaderNames, List<String> extraHeaderValues) {
        if ((targetHttpGetString == null) || (targetHttpGetString.length() == 0))
            return false;
        // A query may hold a Wi-Fi key, so only the address before it is logged here and below.
        if (true == bEnableP2PMode) {
            Log.i("CommonBaseActivity","Start P2P GET Request:" + targetHttpGetString.split("\\?")[0]);   
            // The P2P thread receives only the URL, so the extra header lists are not sent in this
            // mode.
            P2PHttpGetThread thread = new P2PHttpGetThread(targetHttpGetString);
            thread.setName("P2PHttpGetBackground");
            thread.start();
        } else {
            Log.i("CommonBaseActivity","Start GET Request:" + targetHttpGetString.split("\\?")[0]);   
            HttpGetThread thread = new HttpGetThread(targetHttpGetString, extraHeaderNames, extraHeaderValues);
            thread.setName("HttpGetBackground");
            thread.start();
        }

        // With showProgressDialog false, the field keeps whatever dialog an earlier GET left
        // there.
        if (showProgressDialog) {
            // Show Progress Dialog properly
            httpGetProgressDialog = ProgressDialog.show(this, promptString1, promptString2, true);
        }
        return true;
    }

    protected boolean startHttpPost(String targetHttpPostString, boolean showProgressDialog, String promptString1, String promptString2, String postContentString, List<String> extraHeaderNames, List<String> extraHeaderValues) {
        // An empty body is rejected here as well, unlike startHttpGet, which needs only a URL.
        // There is no P2P branch.
        if ((targetHttpPostString == null) || (targetHttpPostString.length() == 0) || (postContentString == null) || (postContentString.length() == 0))
            return false;

        HttpPostThread thread = new HttpPostThread(targetHttpPostString, postContentString, extraHeaderNames, extraHeaderValues);
        thread.setName("HttpPostBackground");
        thread.start();

        if (showProgressDialog) {
            // Show Progress Dialog properly
            httpPostProgressDialog = ProgressDialog.show(this, promptString1, promptString2, true);
        }
        return true;
    }

    /**
     * Rejects a null or empty URL or file path. The header lists are sent with the file.
     */
    protected boolean startHttpPostFile(String targetHttpPostString, boolean showProgressDialog, String promptString1, String promptString2, String postFilePathString, List<String> extraHeaderNames, List<String> extraHeaderValues) {
        // Unlike startHttpPost, there is no body check; the file is opened later on the worker
        // thread, so a missing file is reported through didFailWithPostRequest, not through this
        // return value.
        if ((targetHttpPostString == null) || (targetHttpPostString.length() == 0) || (postFilePathString == null) || (postFilePathString.length() == 0))
            return false;

        HttpPostFileThread thread = new HttpPostFileThread(targetHttpPostString, postFilePathString, extraHeaderNames, extraHeaderValues);
        thread.setName("HttpPostBackground");
        thread.start();

        if (showProgressDialog) {
            // Show Progress Dialog properly
            httpPostProgressDialog = ProgressDialog.show(this, promptString1, promptString2, true);
        }
        return true;
    }

    /**
     * resultString holds the whole response body, with every line ending in "\n". respondHeaders
     * is null when the GET went through the P2P client.
     */
    public void didFinishWithGetRequest(String requestString, String resultString, Header[] respondHeaders) {
        // override this function to process the request result
    }

    /**
     * Receives only the original URL, with no error detail. It is called on any exception, and
     * also when the response has no body.
     */
    public void didFailWithGetRequest(String requestString) {
        // override this function to process the failed reason
    }

    /**
     * For file uploads, resultString is "" and respondHeaders is null. When performHttpPostStream
     * succeeds, both are null.
     */
    public void didFinishWithPostRequest(String requestString, String resultString, Header[] respondHeaders) {
        // override this function to process the request result
    }

    public void didFailWithPostRequest(String requestString) {
        // override this function to process the failed reason
    }

    /**
     * Carries the values from the worker thread to the UI thread. The dialog is cleared before the
     * hook runs, so a hook that starts a new GET with a dialog keeps that new dialog.
     */
    private class didFinishGetRequestRunnable implements Runnable {
        private String originalHttpGetString = null;
        private String originalHttpGetResultString = null;
        private Header[] originalHttpGetRespondHeaders = null;

        public didFinishGetRequestRunnable(String httpGetString, String httpGetResultString, Header[] httpGetRespondHeaders) {
            originalHttpGetString = httpGetString;
            originalHttpGetResultString = httpGetResultString;
            originalHttpGetRespondHeaders = httpGetRespondHeaders;
        }

        public void run() {
            if (httpGetProgressDialog != null) {
                httpGetProgressDialog.dismiss();
            }
            httpGetProgressDialog = null;
            didFinishWithGetRequest(originalHttpGetString, originalHttpGetResultString, originalHttpGetRespondHeaders);
        }
    }

    /**
     * Uses the same dismiss-then-call order as the success runnable, so each GET fires exactly one
     * hook.
     */
    private class didFailGetRequestRunnable implements Runnable {
        private String originalHttpGetString = null;

        public didFailGetRequestRunnable(String httpGetString) {
            originalHttpGetString = httpGetString;
        }

        public void run() {
            if (httpGetProgressDialog != null) {
                httpGetProgressDialog.dismiss();
            }
            httpGetProgressDialog = null;
            didFailWithGetRequest(originalHttpGetString);
        }
    }

    /**
     * Serves plain POSTs and both upload methods, so any of them can dismiss the shared POST
     * dialog.
     */
    private class didFinishPostRequestRunnable implements Runnable {
        private String originalHttpPostString = null;
        private String originalHttpPostResultString = null;
        private Header[] originalHttpPostRespondHeaders = null;

        public didFinishPostRequestRunnable(String httpPostString, String httpPostResultString, Header[] httpPostRespondHeaders) {
            originalHttpPostString = httpPostString;
            originalHttpPostResultString = httpPostResultString;
            originalHttpPostRespondHeaders = httpPostRespondHeaders;
        }

        public void run() {
            if (httpPostProgressDialog != null) {
                httpPostProgressDialog.dismiss();
            }
            httpPostProgressDialog = null;
            didFinishWithPostRequest(originalHttpPostString, originalHttpPostResultString, originalHttpPostRespondHeaders);
        }
    }

    /**
     * Used for every POST-side failure, including a failed multipart upload.
     */
    private class didFailPostRequestRunnable implements Runnable {
        private String originalHttpPostString = null;

        public didFailPostRequestRunnable(String httpPostString) {
            originalHttpPostString = httpPostString;
        }

        public void run() {
            if (httpPostProgressDialog != null) {
                httpPostProgressDialog.dismiss();
            }
            httpPostProgressDialog = null;
            didFailWithPostRequest(originalHttpPostString);
        }
    }

    //
    // Http Get/Post use these functions to run in background
    //
    class HttpGetThread extends Thread {
        private String targetHttpGetString = null;
        private List<String> extraHttpGetHeaderNameArray = null;
        private List<String> extraHttpGetHeaderValueArray = null;

        /**
         * The header lists are stored by reference, so changes the caller makes before run() reads
         * them change the request.
         */
        HttpGetThread(String httpGetString, List<String> extraHeaderNameArray, List<String> extraHttpGetHeaderValueArray) {
            targetHttpGetString = httpGetString;
            extraHttpGetHeaderNameArray = extraHeaderNameArray;
            this.extraHttpGetHeaderValueArray = extraHttpGetHeaderValueArray;
        }

        public void run() {
            performHttpGet(targetHttpGetString, extraHttpGetHeaderNameArray, extraHttpGetHeaderValueArray);
        }
    }

    /**
     * Worker for startHttpPost; it only forwards the stored arguments to performHttpPost.
     */
    class HttpPostThread extends Thread {
        private String targetHttpPostString = null;
        private String httpPostContentString = null;        
        private List<String> extraHttpPostHeaderNameArray = null;
        private List<String> extraHttpPostHeaderValueArray = null;

        HttpPostThread(String httpPostString, String httpPostContentString, List<String> extraHeaderNameArray, List<String> extraHeaderValueArray) {
            targetHttpPostString = httpPostString;
            this.httpPostContentString = httpPostContentString; 
            extraHttpPostHeaderNameArray = extraHeaderNameArray;
            extraHttpPostHeaderValueArray = extraHeaderValueArray;
        }

        public void run() {
            performHttpPost(targetHttpPostString, httpPostContentString, extraHttpPostHeaderNameArray, extraHttpPostHeaderValueArray);
        }
    }

    /**
     * Worker for startHttpPostFile; the file path is opened only inside performHttpPostFile.
     */
    class HttpPostFileThread extends Thread {
        private String targetHttpPostString = null;
        private String httpPostFilePathString = null;       
        private List<String> extraHttpPostHeaderNameArray = null;
        private List<String> extraHttpPostHeaderValueArray = null;

        HttpPostFileThread(String httpPostString, String postFilePathString, List<String> extraHeaderNameArray, List<String> extraHeaderValueArray) 
        {
            targetHttpPostString = httpPostString;
            httpPostFilePathString = postFilePathString;
            extraHttpPostHeaderNameArray = extraHeaderNameArray;
            extraHttpPostHeaderValueArray = extraHeaderValueArray;
        }

        public void run() 
        {
            performHttpPostFile(targetHttpPostString, httpPostFilePathString, extraHttpPostHeaderNameArray, extraHttpPostHeaderValueArray);
        }       
    }

    /**
     * Worker for P2P GETs; it carries no headers.
     */
    class P2PHttpGetThread extends Thread {
        private String targetHttpGetString = null;

        P2PHttpGetThread(String httpGetString) {
            targetHttpGetString = httpGetString;
        }

        public void run() {
            performP2PHttpGet(targetHttpGetString);
        }
    }

    //
    // Http Get/Post use these functions to really perform their jobs
    //

    //
    // extraHttpGetHeaderNameArray indicates the additional HTTP Get Header Names, which can be null
    // extraHttpGetHeaderValueArray indicates the corresponding HTTP Get Header Values, which can be null, but must have the same number of items with extraHttpGetHeaderNameArray
    //
    private void performHttpGet(String currentHttpGetString, List<String> extraHttpGetHeaderNameArray, List<String> extraHttpGetHeaderValueArray) {
        String httpGetResultString = null;
        Header[] lastHttpGetRespondHeaders = null;

        try {
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = Constants.CONNECTION_TIMEOUT;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = Constants.SOCKET_TIMEOUT;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // A new client is built for each request, so no connection is reused between calls.
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet request = new HttpGet(currentHttpGetString);
            // Values are looked up by the same index as names, so the value list must be at least
            // as long as the name list. A null value list with non-null names throws inside the
            // try and is reported as a failure. setHeader replaces an earlier header of the same
            // name, so for duplicate names the last value wins.
            if (extraHttpGetHeaderNameArray != null) {
                for (int i = 0; i < extraHttpGetHeaderNameArray.size(); ++i) {
                    String headerNameTmp = extraHttpGetHeaderNameArray.get(i);
                    String headerValueTmp = extraHttpGetHeaderValueArray.get(i);
                    request.setHeader(headerNameTmp, headerValueTmp);
                }
            }
            // The status code is never checked: a 404 or 500 reply with a body is reported as a
            // success, with that body as the result.
            HttpResponse response = client.execute(request);

            String retSrc = null;
            // Get the response
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                retSrc = convertStreamToString(instream);
            }

            // Headers are read after the body has been consumed and its stream closed.
            lastHttpGetRespondHeaders = response.getAllHeaders();  

            httpGetResultString = retSrc;
            // The full response body is logged, not only the address.
            Log.i("performHttpGet", "Done with Command: "+currentHttpGetString.split("\\?")[0]+ " Result:\n" + retSrc);


        } catch (Exception e) {
            // Some exceptions, such as NullPointerException, have no message, so toString()
            // supplies at least the class name for the log.
            String messageString = e.getMessage();
            if (messageString == null)
                messageString = e.toString();
            Log.e("performHttpGet", messageString);

            // Report the failure on UI Thread
            didFailGetRequestRunnable runnable = new didFailGetRequestRunnable(currentHttpGetString);
            runOnUiThread(runnable);
            // Returning here keeps the block below from reporting a second time, so each request
            // calls exactly one hook.
            return;
        }

        // The result is null only when the response had no entity; an empty body still yields ""
        // and counts as a success.
        if (httpGetResultString != null) {
            // Report the success on UI Thread
            didFinishGetRequestRunnable runnable = new didFinishGetRequestRunnable(currentHttpGetString, httpGetResultString, lastHttpGetRespondHeaders);
            runOnUiThread(runnable);
        }
        else {
            // Report the failure on UI Thread
            didFailGetRequestRunnable runnable = new didFailGetRequestRunnable(currentHttpGetString);
            runOnUiThread(runnable);
        }
    }

    private void performP2PHttpGet(String currentHttpGetString) {
        try {
            // Strip scheme and host, keeping only the CGI path
            String finalCGICommand = currentHttpGetString.replace("http://", "");
            int startIndex = finalCGICommand.indexOf("/");
            finalCGICommand = finalCGICommand.substring(startIndex);
            // A null client throws NullPointerException, which is caught below. A null reply is
            // treated as a failure, and no response headers exist on this path.
            String httpGetResultString = theP2PClient.sendCGICommand(finalCGICommand);

            if (httpGetResultString != null) {
                // Report the success on UI Thread
                didFinishGetRequestRunnable runnable = new didFinishGetRequestRunnable(currentHttpGetString, httpGetResultString, null);
                runOnUiThread(runnable);
            }
            else {
                // Report the failure on UI Thread
                didFailGetRequestRunnable runnable = new didFailGetRequestRunnable(currentHttpGetString);
                runOnUiThread(runnable);
            }
         } catch (Exception e) {
            String messageString = e.getMessage();
            if (messageString == null)
                messageString = e.toString();
            Log.e("performP2PHttpGet", messageString);

            // Report the failure on UI Thread
            didFailGetRequestRunnable runnable = new didFailGetRequestRunnable(currentHttpGetString);
            runOnUiThread(runnable);
        }
    }

    //
    // extraHttpPostHeaderNameArray indicates the additional HTTP Post Header Names, which can be null
    // extraHttpPostHeaderValueArray indicates the corresponding HTTP Post Header Values, which can be null, but must have the same number of items with extraHttpPostHeaderNameArray
    //
    private void performHttpPost(String currentHttpPostString, String httpPostContentString, List<String> extraHttpPostHeaderNameArray, List<String> extraHttpPostHeaderValueArray) {
        String httpPostResultString = null;
        Header[] lastHttpPostRespondHeaders = null; 

        try {
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = Constants.CONNECTION_TIMEOUT;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = Constants.SOCKET_TIMEOUT;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient client = new DefaultHttpClient(httpParameters);
            
            // Add extra HTTP Post Headers, if any
            HttpPost post = new HttpPost(currentHttpPostString);
            if (extraHttpPostHeaderNameArray != null) {
                for (int i = 0; i < extraHttpPostHeaderNameArray.size(); ++i) {
                    String headerNameTmp = extraHttpPostHeaderNameArray.get(i);
                    String headerValueTmp = extraHttpPostHeaderValueArray.get(i);
                    post.setHeader(headerNameTmp,headerValueTmp);
                }  
            }
            
            // Add user-defined HTTP POST-Content
            StringEntity se = new StringEntity(httpPostContentString, "UTF-8");
            // The two-argument StringEntity constructor sets "text/plain; charset=UTF-8". This
            // call replaces that header with plain "text/xml", while the body bytes stay UTF-8.
            se.setContentType("text/xml");
             post.setEntity(se);
            // Sets the same target again; a string that java.net.URI cannot parse throws here and
            // is reported as a failure.
            post.setURI(new URI(currentHttpPostString));

            // Perform actual request
            HttpResponse response = client.execute(post);

            // Unlike performHttpGet, headers are taken before the body is read. As there, the
            // status code is not checked.
            lastHttpPostRespondHeaders = response.getAllHeaders();

            String retSrc = null;
            // Get the response
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                retSrc = convertStreamToString(entity.getContent());
            }
            httpPostResultString = retSrc;
        } catch (Exception e) {
            String messageString = e.getMessage();
            if (messageString == null)
                messageString = e.toString();
            Log.e("performHttpPost", messageString);
            // Report the failure on UI Thread
            didFailPostRequestRunnable runnable = new didFailPostRequestRunnable(currentHttpPostString);
            runOnUiThread(runnable);
            return;
        }

        if (httpPostResultString != null) {
            // Report the success on UI Thread
            didFinishPostRequestRunnable runnable = new didFinishPostRequestRunnable(currentHttpPostString, httpPostResultString, lastHttpPostRespondHeaders);
            runOnUiThread(runnable);
        }
        else {
            // Report the failure on UI Thread
            didFailPostRequestRunnable runnable = new didFailPostRequestRunnable(currentHttpPostString);
            runOnUiThread(runnable);
        }

        return;

    }
    
    /**
     * Builds a multipart upload to a fixed path on the given host, sending the file at the given
     * path in reads of bufferSize bytes. The passed stream is not used, and the part header names a
     * fixed filename.
     */
    protected void performHttpPostStream(String targetIP, String httpPostFilePathString, DataOutputStream m_outputStream, int bufferSize) {
        // targetIP may carry a port, as in "host:8080", because it is pasted straight after the
        // scheme. This method starts no thread, so the network work runs on the calling thread.
        // Its callbacks go through the POST runnables and dismiss httpPostProgressDialog.
        String urlServer = "http://" + targetIP + "/audio.upload?format=g711";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The multipart boundary must not appear inside the file bytes, or the receiver would
        // split the part there.
        String boundary =  "*****";

        String httpPostResultString = null;
        try {               
            URL url = new URL(urlServer);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();             
            // Allow Inputs & Outputs
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Enable POST method
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
            // The body is laid out as: opening boundary line, part header, blank line, raw file
            // bytes, CRLF, then the closing boundary with a trailing "--".
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"lullaby_02.pcm\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
             
            FileInputStream fileInputStream = new FileInputStream(new File(httpPostFilePathString));
            // A bufferSize of 0 makes every read return 0, so no file bytes are sent but success
            // is still reported; a negative size throws and is reported as a failure.
            byte[] buffer = new byte[bufferSize];       
            
        	int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
             
            // The loop stops when read returns -1 at end of file, and also on 0.
            while (bytesRead > 0)
            {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }           
            fileInputStream.close();

            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);       

            // Reading the response code makes the connection send the request and wait for the
            // reply; neither the code nor the message is checked, so any reply counts as a
            // success.
            connection.getResponseCode();
            connection.getResponseMessage();
            outputStream.flush();
            outputStream.close();

            // Report the success on UI Thread
            didFinishPostRequestRunnable runnable = new didFinishPostRequestRunnable(urlServer, httpPostResultString, null);
            // The result string is still null here, so didFinishWithPostRequest receives null for
            // both the body and the headers.
            runOnUiThread(runnable);
        } 
        catch (Exception e) {
            e.printStackTrace();
            // Report the failure on UI Thread
            didFailPostRequestRunnable runnable = new didFailPostRequestRunnable(urlServer);
            runOnUiThread(runnable);
        }
    }
    
    /**
     * The file is opened before the connection, so a missing path fails without touching the
     * network. Any exception is reported through didFailWithPostRequest, and a completed exchange
     * through didFinishWithPostRequest with "".
     */
    private void performHttpPostFile(String currentHttpPostString, String httpPostFilePathString, List<String> extraHttpPostHeaderNameArray, List<String> extraHttpPostHeaderValueArray) {
        DataOutputStream outputStream;

        String pathToOurFile = httpPostFilePathString;
        String urlServer = currentHttpPostString;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";

        int bufferSize;
        // Each chunk is capped at 1*1024*1024 = 1,048,576 bytes.
        int maxBufferSize = 1*1024*1024;

        String httpPostResultString = null;

        try {
            FileInputStream fileInputStream= new FileInputStream(new File(pathToOurFile));
            URL url = new URL(urlServer);

            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);     
            connection.setRequestMethod("POST");        

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // As in performHttpGet, values are read by the name's index, so both lists must line
            // up.
            if (extraHttpPostHeaderNameArray != null) {
                for (int i = 0; i < extraHttpPostHeaderNameArray.size(); ++i) {
                    connection.setRequestProperty(extraHttpPostHeaderNameArray.get(i), extraHttpPostHeaderValueArray.get(i));
                }
            }

            outputStream = new DataOutputStream( connection.getOutputStream() );
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // The filename parameter carries the whole path as passed, including its directories.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                    + pathToOurFile +"\"" + lineEnd);

            outputStream.writeBytes(lineEnd);

            // Chunk sizes follow available(). For a 2,500,000-byte file they are 1,048,576,
            // 1,048,576, then 402,848; then available() is 0, a read of length 0 returns 0, and
            // the loop ends. An empty file sends no bytes but still succeeds. The buffer keeps the
            // size of the first chunk.
            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead=fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0)
            {
                Log.i("Test", "Send:"+Integer.toString(bytesRead));
                outputStream.write(buffer, 0, bufferSize);
                // Flushes after every chunk, and each chunk is logged under the tag "Test".
                outputStream.flush();
                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);       

            // This is where the request is actually sent and the reply awaited; the status code is
            // not inspected.
            connection.getResponseCode();
            connection.getResponseMessage();
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            connection.disconnect();

             // An empty string, not null, marks success, so didFinishWithPostRequest is chosen
             // below.
             httpPostResultString = "";
             
        }
        catch (Exception e) {
            e.printStackTrace();
            httpPostResultString = null;
        }

        if (httpPostResultString != null) {
            // Report the success on UI Thread
            didFinishPostRequestRunnable runnable = new didFinishPostRequestRunnable(currentHttpPostString, httpPostResultString, null);
            runOnUiThread(runnable);
         } 
        else {
            // Report the failure on UI Thread
            didFailPostRequestRunnable runnable = new didFailPostRequestRunnable(currentHttpPostString);
            runOnUiThread(runnable);
        }
        return;
    }

    /**
     * InputStreamReader uses the platform default charset. Every line gets "\n", so "a\r\nb"
     * becomes "a\nb\n" and an empty stream gives "", which callers treat as a success. An
     * IOException while reading is logged, and the text read so far is returned. The stream is
     * closed in every case.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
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

    public boolean isTablet() {

        // Compute screen size
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight report raw pixels in the current orientation.
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        // Check for tablet
        return (displayWidth >= 1024) || (displayHeight >= 1024);
    }

    public void downloadMP4(String path, File fileName) 
    {
        // The runnables read these two fields when they run, not when they are posted, so a second
        // download started earlier changes what the first one reports. A null fileName throws
        // here, outside the try, straight to the caller.
        targetUrl = path;
        targetVideoPathInSD = fileName.toString();


        // All of this runs on the calling thread; only the outcome hooks are moved to the UI
        // thread.
        try {  
            URL url = new URL(path);  
            URLConnection connection = url.openConnection();  
            connection.connect();  

            // url.openStream() opens a connection of its own; the connection opened just above is
            // not read from.
            InputStream input = new BufferedInputStream(url.openStream());  
            OutputStream output = new FileOutputStream(fileName);  
            byte data[] = new byte[1024];  

            int count;  

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {  
                output.write(data, 0, count);  
            }  

            output.flush();  
            output.close();  
            input.close();  

            // Here the name refers to the Runnable field, because Java keeps fields and methods in
            // separate namespaces; the call with an argument at 745 reaches the method.
            runOnUiThread(downliadSucceed);
        } catch (MalformedURLException  e) {  
            runOnUiThread(downloadFailed);
        } catch (IOException e) {
            runOnUiThread(downloadFailed);
        }

    }

    private String targetUrl;
    private String targetVideoPathInSD;
    /**
     * Passes the saved local file path, not the URL, to the success hook.
     */
    private Runnable downliadSucceed = new Runnable() {
        public void run() {
            downliadSucceed(targetVideoPathInSD);   
        }
    };
    
    /**
     * Empty by default; it runs on the UI thread after the file has been written and closed.
     */
    public void downliadSucceed(String path)
    {
        
    }
    
    /**
     * Passes the saved URL, not the local path, to the failure hook.
     */
    private Runnable downloadFailed = new Runnable() {
        public void run() {
            downloadFailed(targetUrl);  
        }
    };
    
    /**
     * Empty by default; it runs on the UI thread after a malformed URL or any I/O error, with no
     * error detail.
     */
    public void downloadFailed(String url)
    {

    }
   
}
