/*
 * Shows the stored camera list and, when a row is tapped, works out on a background thread how to
 * reach that camera before opening the viewer activity. onCreate loads camera objects from the
 * database into one ArrayList that the inner adapter also holds. onResume reloads that list in
 * place and registers a receiver that flips a visible row's on/off icon when a broadcast names its
 * UID. A tap runs doItemSelectedProcess, which calls launch_DP2P_API and sometimes an HTTP probe
 * through launch_CGI, then posts one of three Runnables to the UI thread. bKeepInApp must be set
 * before starting another activity, because onPause otherwise finishes this one.
 */
package com.ralvarel.apppro2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarel.apppro2.VideoGLSurfaceView.SourceType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CameraListActivity extends CommBaseActivity implements OnItemClickListener {
	public static ProgressDialog waitDialog;
	
	/**
	 * Static, so it outlives this activity: it is created on the first tap, re-pointed with setUID
	 * on later taps, and handed to GlobalApplication for the viewer activity.
	 */
	private static DP2PContext m_DP2PInstance = null;
	
	private Cursor cursor;
	private DBforCameraList dbForServerList;
	/**
	 * The adapter wraps this same ArrayList, so after onCreate it must be refilled in place and
	 * never reassigned, or the list would show stale rows.
	 */
	public ArrayList<BaseCameraObj> m_SeverData = null;
	private SeverListAdapter m_adapter;

	private String url = "http://www.google.com";
	private ListView listView;

	int rows_num = 0;
	int currentLodingIndex = 0;
	int posting_num = 0;
	Boolean isPostfinished = false;
	int getting_num = 0;

	private static String m_target_ip_address;

	private ProgressDialog httpGetProgressDialog = null;
	
	private Boolean bFirstTimeQueryDone = false;
 
	public static boolean hasConnecttion;
	public static String currentID;
	
	/**
	 * Filled by launch_DP2P_API when conn_mode is 2, or by getDeviceIP after avClientStart
	 * succeeds; null means no IP is known. It is passed on as server_ip.
	 */
	private String m_selectedDevice_ip;

	/**
	 * Written on the UI thread in onItemClick, then read by the worker thread and by the launch
	 * Runnables it posts.
	 */
	private BaseCameraObj targetSelectedItem = null;

	/**
	 * Set by the worker before it posts showMessageFromThread, which shows the text and clears it.
	 */
	private String messageFromThread;
	
	private Boolean bKeepInApp = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameralist);

		dbForServerList = new DBforCameraList(this);
		m_SeverData = dbForServerList.getAllCameraObjsFromDB();

		m_adapter = new SeverListAdapter(this, R.layout.serverlistcell,
				m_SeverData);

		listView = (ListView) findViewById(R.id.listView1);		
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(this);
		// Returning true consumes the long press, so a long press never also triggers onItemClick.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
					return true;
			}

		});
		listView.setClickable(true);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(200);

		// This second adapter replaces the first; m_adapter now refers to it, so startListRefresh
		// notifies the adapter the ListView actually uses.
		m_adapter = new SeverListAdapter(this, R.layout.serverlistcell,
				m_SeverData);
		listView.setAdapter(m_adapter);
	}
	
	@Override
	public void didFinishWithGetRequest(String requestString, String resultString, Header[] respondHeaders) {
		super.didFinishWithGetRequest(requestString, resultString, respondHeaders);
		// Set whenever the base class reports a finished GET. It is static, so any instance sees
		// it.
		hasConnecttion = true;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("CameraListActivity", "onResume");
		// One receiver is registered under three actions, and the single unregisterReceiver call
		// in onPause removes all of them.
		registerReceiver(receiver,new IntentFilter("UPLOAD_SUCCEED")); 
		registerReceiver(receiver,new IntentFilter("CANCEL_SUCCEED")); 
		registerReceiver(receiver, new IntentFilter("AUTHENTICATION_FAILED"));
		
		startListRefresh();
		
		bKeepInApp = false;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		// Unless a launch from this screen set bKeepInApp, leaving the screen ends it. onResume
		// clears the flag after starting the refresh.
		if (!bKeepInApp ) finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbForServerList.closeDB();
		
	}

	private BroadcastReceiver receiver = new BroadcastReceiver(){ 
		 
	      @Override 
	      public void onReceive(Context context, Intent intent) { 
	          String action = intent.getAction(); 
	          // The toast does not stop processing: the code below still runs and may set an icon
	          // to off.
	          if(action.equals("AUTHENTICATION_FAILED")){
	        	  Toast.makeText(context, "Bad Google Account password !",Toast.LENGTH_LONG).show();
	          }

	          
	          // Only UPLOAD_SUCCEED turns the icon on; CANCEL_SUCCEED, AUTHENTICATION_FAILED or
	          // any other action leaves isRegister false.
	          boolean isRegister = false;
	          if(action.equals("UPLOAD_SUCCEED")){
	        	  isRegister = true;
	          }
	          
	          if(action.equals("CANCEL_SUCCEED")){
	        	  isRegister = false;
	          }
	          
	          Bundle extra = intent.getExtras(); 
	          if(extra != null){
	        	  String id = extra.getString("MESSAGE");
	        	  // getChildAt counts from the first visible row, so i runs from 0 to last minus
	        	  // first. For example, with rows 3 to 7 visible, i takes the values 0 to 4, which
	        	  // covers five child views. The BaseCameraObj tag that getView stores on each
	        	  // icon is how a row is matched to the broadcast's MESSAGE UID.
	        	  for(int i =0;i<=listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();i++){
	        		  View view = listView.getChildAt(i);
	        		  BaseCameraObj object = (BaseCameraObj) ((ImageView) view.findViewById(R.id.imageView1)).getTag();
	        		  if(object.sUID.equals(id)){
	            		  if(isRegister) ((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.on);
	            		  else  ((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.off);
	            	  }
	        	  }
	          }
	      } 
	 }; 
	

	/**
	 * Binds each BaseCameraObj to a serverlistcell view and reuses convertView when one is given.
	 * It keeps its own SQLite helper, which it queries on each getView call.
	 */
	private class SeverListAdapter extends ArrayAdapter<BaseCameraObj> {
		public ArrayList<BaseCameraObj> items;
		public Activity activity;
		private SQLite sql;
		String SENDER_ID = "";
		public SeverListAdapter(Activity listActivity, int textViewResourceId,
				ArrayList<BaseCameraObj> items) {
			super(listActivity, textViewResourceId, items);
			SENDER_ID = listActivity.getResources().getString(R.string.SENDER_ID);
			this.items = items;
			activity = listActivity;

			sql = new SQLite(listActivity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.serverlistcell, null);
			}

			BaseCameraObj o = items.get(position);
			if (o != null) {

				// Every row reads the full ID list from SQLite and scans it in order. The icon is
				// on only if o.sUID appears there. The same icon view also carries the object as
				// its tag for the broadcast receiver.
				ArrayList<String> set = sql.getAll();
				boolean isConnect = false;
				for (Iterator<String> it = set.iterator(); it.hasNext();) {
					String temp = it.next();
					if (o.sUID.equals(temp)) {
						isConnect = true;
						break;
					}
				}

				if (isConnect) {
					((ImageView) v.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.on);
				} else {
					((ImageView) v.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.off);
				}

				((ImageView) v.findViewById(R.id.imageView1)).setTag(o);
				((ImageView) v.findViewById(R.id.imageView1))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}

						});

				ImageView button = (ImageView) v.findViewById(R.id.imageView2);
				// The row position travels in the tag because the listener reads it from the
				// clicked view. CameraSettingActivity receives it as targetCameraIndex.
				button.setTag(Integer.valueOf(position));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Keeps onPause from finishing the list while the settings screen is open.
						bKeepInApp = true;
						
						Intent intent = new Intent(v.getContext(),
								CameraSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("targetCameraIndex", (Integer) v.getTag());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				TextView description = (TextView) v
						.findViewById(R.id.textViewDescription);
				TextView UID = (TextView) v.findViewById(R.id.textViewUID);
				TextView status = (TextView) v.findViewById(R.id.textViewStatus);
				RelativeLayout layout = ((RelativeLayout) v.findViewById(R.id.containBGLayout));

				description.setText("Description: " + o.sDescription);
				UID.setText("UID: " + o.sUID);
				status.setText("");

			}
			return v;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			// Closes this adapter's SQLite helper only when the adapter is garbage-collected.
			sql.closeDB();
		}
	}

	public void addCameraButtonObClick(View addButton) {

		bKeepInApp = true;

		Intent intent = new Intent(this, CameraSettingActivity.class);
		Bundle bundle = new Bundle();
		// An index of -1 tells CameraSettingActivity that no existing list entry is being edited.
		bundle.putInt("targetCameraIndex", -1);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * portString is not used: the URL holds only the IP and a fixed path, so the request goes to
	 * the default HTTP port.
	 */
	private String handleHttpRequestString(String ipString, String portString) {
		String ret = "http://" + ipString
				+ "/query-nvr-list.xml";
		return ret;
	}

	public void backButtonOnClick(View v) {
		finish();
	}

	public String findIPinRow(int row) {
		// Moves the shared cursor to the given row and returns the string in column 2.
		cursor.moveToPosition(row);
		String header = cursor.getString(2);
		return header;
	}

	public String findportinRow(int row) {
		cursor.moveToPosition(row);
		String header = cursor.getString(2);
		return header;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Without a connection, only a toast is shown and no thread is started.
		if(!isConnectionAvailable()){
			
			toast("There is no internet connection now,please check your network settings.");
			
		}else{
		
		// arg2 is the tapped position, and it indexes m_SeverData directly because the adapter
		// wraps that list.
		targetSelectedItem = m_SeverData.get(arg2);

		launchCommonProgressDialog(null, "Checking camera...");
		Runnable connectingRunnable = new Runnable() {
			public void run() {
				doItemSelectedProcess();
			}
		};

		// The network steps block, so they run off the UI thread. Results come back only through
		// runOnUiThread Runnables, which also dismiss the progress dialog.
		Thread thread = new Thread(null, connectingRunnable, "ConnectingThread");
		thread.start();
		
		}
	}
	
	/**updateList**/
	
	public  void startListRefresh() {
		launchCommonProgressDialog("Please Wait...","Updating...");
		
		// The list is refilled in place rather than replaced, because the adapter holds this same
		// ArrayList reference; the ListView is told at once, as a layout before the worker's post
		// would otherwise find the count changed.
		m_SeverData.clear();
		m_SeverData.addAll(dbForServerList.getAllCameraObjsFromDB());
		m_adapter.notifyDataSetChanged();
		
		// The thread does no work of its own; it only queues doListRefreshRunnable on the UI
		// thread. The dialog therefore closes after the UI messages already queued have run.
		Runnable queryNvrListRunnable = new Runnable() {
			public void run() {
				runOnUiThread(doListRefreshRunnable);
			}
		};
		Thread thread = new Thread(null, queryNvrListRunnable,
				"queryNvrListRunnable");
		thread.start();
		
	}

	private Runnable doListRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			
			m_adapter.notifyDataSetChanged();
			dismissCommonProgressDialog();
		}
	};	
	
	/**
	 * Acts on the code returned by launch_DP2P_API. For -1 it shows an error. For 0 it opens
	 * local-LAN mode with the IP already found. For 1 it starts the AV client and probes the
	 * device over HTTP to choose LAN or P2P.
	 */
	private void doItemSelectedProcess() {

		// first test with IOTCLIB
		int ret = launch_DP2P_API(targetSelectedItem.sUID);
                
				Boolean bForceUseP2P = false;
				// A description of exactly "111" overrides the result: ret becomes 1, so the AV
				// client always starts, and P2P mode is chosen even if the LAN probe succeeds.
				if (targetSelectedItem.sDescription.equals("111")) {
					ret = 1;
					bForceUseP2P = true;
				}

				if (ret == -1) { // connection failed
					System.out
							.printf("Connection Status = "
									+ m_DP2PInstance.getConnectionStatus()
									+ "\n");
					System.out
							.printf("Session Status = "
									+ m_DP2PInstance.getSessionStatus() + "\n");
					System.out
							.printf("Please show connection error on the GUI and goto the selection of the camera list again\n");

					messageFromThread = "Camera is not available right now.";
					runOnUiThread(showMessageFromThread);
					
				} else if (ret == 0) { // device IP is known, run in Local LAN mode
					runOnUiThread(launchWithLocalLanMode);
				} else { // stream client connected, waiting for response to
							// know if we can run in Local LAN mode
					m_DP2PInstance.avInitialize(3);
					// If avClientStart returns a negative value, the session is closed and the
					// context deinitialized before the error message is posted, so the next tap
					// starts from a fresh Initialize.
					if (m_DP2PInstance.avClientStart(
							targetSelectedItem.sLogin,
							targetSelectedItem.sPassword, 20) < 0) {

						System.out
								.printf("Connection Status = "
										+ m_DP2PInstance.getConnectionStatus()
										+ "\n");
						System.out
								.printf("Session Status = "
										+ m_DP2PInstance.getSessionStatus()
										+ "\n");
						System.out
								.printf("Please show connection error on the GUI and goto the selection of the camera list again\n");
						m_DP2PInstance.Session_Close();
						m_DP2PInstance.DeInitialize();
						messageFromThread = "Camera is not available right now.";
						runOnUiThread(showMessageFromThread);
					} else { // received response to identify the connection
								// mode
						m_selectedDevice_ip = m_DP2PInstance.getDeviceIP();
						// The LAN test needs a device IP and an HTTP body exactly equal to
						// "Interface1.NetworkType=Infra\n". A one-line reply
						// "Interface1.NetworkType=Infra" matches, because convertStreamToString
						// ends every line with "\n".
						if (m_selectedDevice_ip != null
								&& launch_CGI(
										m_selectedDevice_ip,
										"80",
										"/param.cgi?action=list&group=Interface1.NetworkType",
										"Interface1.NetworkType=Infra\n")) {
							// it seems we are connected by LAN
							if (bForceUseP2P)
								runOnUiThread(launchWithP2PMode);
							else
								runOnUiThread(launchWithLocalLanMode);
						} else {
							// it seems we are connected by WAN, then we should
							// run this app in P2P mode
							runOnUiThread(launchWithP2PMode);

						}
					}

				}

		
	}
	
	/**
	 * Packs the selected camera's IP, UID, credentials, description, port 80 and the source type
	 * into the Intent for ELCamActivity.
	 */
	private void launchCameraActivityWithSourceTypeMode(int SourcType) {
		bKeepInApp = true;
		
		Bundle bundle = new Bundle();

		bundle.putString("server_ip", m_selectedDevice_ip);
		bundle.putString("target_UID", targetSelectedItem.sUID);
		bundle.putString("target_Login", targetSelectedItem.sLogin);
		bundle.putString("target_Password", targetSelectedItem.sPassword);
		bundle.putInt("server_port", 80);
		bundle.putString("camera_description", targetSelectedItem.sDescription);
		bundle.putInt("source_type",SourcType);
		
		GlobalApplication theApplication = (GlobalApplication)getApplication();
		// The viewer reaches the same DP2PContext through the application object, not the Bundle.
		theApplication.g_DP2PInstance = m_DP2PInstance;
		
		Intent intent = new Intent(this, ELCamActivity.class);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	private Runnable showMessageFromThread = new Runnable() {

		@Override
		public void run() {
			dismissCommonProgressDialog();
			toast(messageFromThread);
			messageFromThread = null;
		}

	};
	
	
	private Runnable launchWithLocalLanMode = new Runnable() {

		@Override
		public void run() {
			dismissCommonProgressDialog();
			launchCameraActivityWithSourceTypeMode(SourceType.SOURCE_TYPE_LOCALLAN);
		}

	};

	private Runnable launchWithP2PMode = new Runnable() {

		@Override
		public void run() {
			dismissCommonProgressDialog();
			launchCameraActivityWithSourceTypeMode(SourceType.SOURCE_TYPE_P2P);
		}

	};

	/**
	 * Returns -1 if Initialize or Connect fails, and 0 when conn_mode is 2; in that case the
	 * device IP is stored and the session is closed. Any other mode returns 1 with the session
	 * left open and m_selectedDevice_ip set to null.
	 */
	private int launch_DP2P_API(String device_UID) {
		int ret = 0;

		System.out.println("StreamClient start...");
		if (m_DP2PInstance == null)
			m_DP2PInstance = new DP2PContext(device_UID);
		else {
			m_DP2PInstance.setUID(device_UID);
		}

		if (!m_DP2PInstance.Initialize(0, "m1.iotcplatform.com",
				"m2.iotcplatform.com", "m4.iotcplatform.com",
				"m5.iotcplatform.com")) {
			ret = -1;
		} else {
			// Search device by UID
			System.out.printf("Trying Search_Device_ByUID (%s)\n", device_UID);

			int SID = m_DP2PInstance.Connect();
			if (SID < 0) {
				System.out.printf("Connect_ByUID return: %d...!!\n", SID);
				// A failed Connect deinitializes the context here, so doItemSelectedProcess only
				// has to report the error.
				m_DP2PInstance.DeInitialize();
				ret = -1;
			} else {
				m_DP2PInstance.Session_Check();
				int conn_mode = m_DP2PInstance.getConnectionMode();
				System.out.println("conn_mode = " + conn_mode + "\n");

				if (conn_mode == 2) {
					m_selectedDevice_ip = m_DP2PInstance.getDeviceIP();

					/** 停止服务 **/
					System.out.printf("avClientStop OK\n");
					m_DP2PInstance.Session_Close();
					System.out.printf("IOTC_Session_Close OK\n");
					m_DP2PInstance.DeInitialize();
					
				} else {
					m_selectedDevice_ip = null;
					ret = 1;
				}
			}
		}
		return ret;
	}

	private boolean launch_CGI(String server_ip, String port,
			String query_string, String expect_value) {
		boolean ret = false;
		String httpGetRequestString = "http://" + server_ip + query_string;

		String retString = performHttpGet(httpGetRequestString);
		// A null body from a failed request and any body that differs from expect_value both give
		// false. compareTo needs an exact, case-sensitive match.
		if (retString == null)
			ret = false;
		else if (retString.compareTo(expect_value) != 0) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the body text, or null if the request throws or has no entity. The connect timeout
	 * is 1.5 s and the read timeout is 5 s. The status code is not checked, so an error page is
	 * returned like any other body.
	 */
	private String performHttpGet(String httpGetRequestString) {
		String retSrc = null;

		try {
			// Creating HTTP client
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 1500;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			// Creating HTTP Get
			HttpGet httpGet = new HttpGet(httpGetRequestString);
			// Making HTTP Request
			HttpResponse respons = httpClient.execute(httpGet);

			HttpEntity httpEntity = respons.getEntity();

			if (httpEntity != null) {

				InputStream is = httpEntity.getContent();
				retSrc = convertStreamToString(is);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retSrc;
	}

	/**
	 * Joins the lines from readLine, each followed by "\n", including the last. For example,
	 * "a\r\nb" becomes "a\nb\n". A read error is logged and whatever was read so far is returned.
	 * The stream is closed in every case.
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

	public boolean onKeyDown(int _iKeyCode, KeyEvent _evnt) {
		boolean delareReturn = true;
		// Only the first event of a held key acts; repeats fall through to the default handling.
		if (_iKeyCode == KeyEvent.KEYCODE_BACK
				&& _evnt.getRepeatCount() == 0) {

			GlobalApplication theApplication = (GlobalApplication)getApplication();
			// Back sets the application-wide termination flag before closing the list.
			theApplication.bAppShouldBeTerminated = true;
			
			finish();
			
		} else if (_iKeyCode == KeyEvent.KEYCODE_HOME
				&& _evnt.getRepeatCount() == 0) {
			// Home Key

			GlobalApplication theApplication = (GlobalApplication)getApplication();
			// Home is handled like Back: the termination flag is set and the list is finished.
			theApplication.bAppShouldBeTerminated = true;
			
			finish();
		} else {
			delareReturn = super.onKeyDown(_iKeyCode, _evnt);
		}
		return delareReturn;
	}

}
