/*
 * Adds a camera (UID, password, description) or edits or removes one, using the activity's local
 * camera database. The screen's mode comes from the "targetCameraIndex" extra: -1 means a new
 * camera, which can be filled in by scanning a QR code, and an index means an existing camera,
 * whose QR code can be drawn. Saving and deleting first run a background ConnectNotif task that
 * turns push notifications on or off for the UID on a server. The task's result goes to SaveDB,
 * which writes or deletes the row, keeps the shared "noti" preference and closes the screen. A
 * failed task leaves the screen open with a warning.
 */
package com.ralvarel.apppro2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraSettingActivity extends CommBaseActivity {
	private static final int CAMERA_CALLBACK_TAG = 999;
	private Button scanQR;
	private Button generateQR;
	private Context context=this;
	/**
	 * -1 marks a new camera. Any other value is a position in the list that getAllCameraObjsFromDB
	 * returns.
	 */
	private Integer targetCameraIndex=-1;
	private BaseCameraObj targetCameraObj=null;
	private EditText editTextUID;
	private EditText editTextPassword;
	private EditText editTextDescription;
	private CheckBox cb_noti;
	SharedPreferences settings;
	private DBforCameraList dbHelper=null;
	private final String Notifacation="Notifacation";
	private SQLiteDatabase ipcamdb = null;
	/**
	 * Filled from the trimmed fields in onOKButtonClick and read later by SaveDB, once the
	 * background task has finished.
	 */
	String UIDString="",PasswordString="",DescriptionString="";
	
	ProgressDialog mProgressDialog;
	/**
	 * Mode 0 creates and shows a new spinner and keeps it in mProgressDialog. Any other mode
	 * dismisses the dialog last shown, if there is one.
	 */
	void ProgressD(int mode){
		if(mode==0){
			mProgressDialog= new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("Wait ...");
			mProgressDialog.show();
		}else{
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstancestate){
		super.onCreate(savedInstancestate);
		setContentView(R.layout.camera_setting_page);
		
		scanQR = (Button) findViewById(R.id.button1);
		generateQR = (Button) findViewById(R.id.button3);
		editTextUID=(EditText) findViewById(R.id.editTextUID);
		editTextPassword=(EditText) findViewById(R.id.editTextPassword);
		editTextDescription=(EditText) findViewById(R.id.editTextDescription);
		cb_noti=(CheckBox)findViewById(R.id.cb_noti);
		settings = getSharedPreferences(Notifacation,0);
		
		dbHelper = new DBforCameraList(this); 
		Bundle extra = getIntent().getExtras(); 
		 if(extra != null){
			targetCameraIndex = extra.getInt("targetCameraIndex");
		 }
		
		 if(targetCameraIndex == -1){
			scanQR.setVisibility(View.VISIBLE);
			generateQR.setVisibility(View.GONE);
		 }else{
			ArrayList<BaseCameraObj> allCameraArray=dbHelper.getAllCameraObjsFromDB();
			// The index must match the list order used by the screen that sent it. An index
			// outside the list throws here.
			targetCameraObj =allCameraArray.get(targetCameraIndex);
			editTextUID.setText(targetCameraObj.sUID);
			editTextPassword.setText(targetCameraObj.sPassword);
			editTextDescription.setText(targetCameraObj.sDescription);
			// The UID of an existing camera is not editable, because SaveDB sets the notification
			// flag by this stored UID.
			editTextUID.setFocusable(false);
			scanQR.setVisibility(View.GONE);
			generateQR.setVisibility(View.VISIBLE);
		 }
		 // Kept open so SaveDB can pass it to setNotification.
		 ipcamdb =dbHelper.getWritableDatabase();
	}
	
	/**
	 * Checks the fields in order: UID, password, description. Only the first empty one is
	 * reported. When all are filled, the checkbox picks whether "open" or "close" is sent to the
	 * server, and ConnectNotif.onPostExecute passes the result on to SaveDB.
	 */
	public void onOKButtonClick(View v){
		UIDString=editTextUID.getText().toString().trim();
		PasswordString=editTextPassword.getText().toString().trim();
		DescriptionString=editTextDescription.getText().toString().trim();
		if(TextUtils.isEmpty(UIDString)){
			toast("Please input UID.");
		}else if(TextUtils.isEmpty(PasswordString)){
			toast("Please input Password.");
		}else if(TextUtils.isEmpty(DescriptionString)){
			toast("Please input Description.");
		}else{
			ProgressD(0);
			if(cb_noti.isChecked())
				new ConnectNotif().execute("open",UIDString);
			else					
				new ConnectNotif().execute("close",UIDString);
		}
	}
	/**
	 * Leaves without saving anything.
	 */
	public void onCancelButtonClick(View v){
		dbHelper.closeDB();
		  finish();
	}
	
	public void deleteButtonOnClick(View v){
	
		 AlertDialog.Builder dialog = 
			 new AlertDialog.Builder(this);     
		 dialog.setTitle("Warning");  
		 dialog.setMessage("Are you sure you want to remove this camera?");
		 dialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 // The server call runs only when the shared "noti" flag is set; otherwise the row is
				 // deleted at once. SaveDB clears the flag once the delete succeeds.
				 if(settings.getBoolean("noti", false) == true){
					 if(!isConnectionAvailable()){
						 dialog.cancel();
						 new AlertDialog.Builder(CameraSettingActivity.this)
							.setMessage("Online mode is required for deleting camera.")
							.setPositiveButton( "OK", null ).show();
						 return;
					 }else{									
						 ProgressD(0);
						 new ConnectNotif().execute("delete",targetCameraObj.sUID);
					 }
				 }else{
					 SaveDB(true, 1);
				 }
				 dialog.cancel();
			 }
		});
		dialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 dialog.cancel();
			 }
		});
		dialog.show();
		
	}
	
	@Override
	public void toast(String msg){
		  Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		  toast.show();
	  }
	
	/**
	 * The result comes back in onActivityResult, matched by CAMERA_CALLBACK_TAG.
	 */
	public void scanQRCode(View v){
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, CAMERA_CALLBACK_TAG);
	}
	
	private void formatQRCodeError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Invalid Format");
		builder.setNegativeButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled scans and other request codes are ignored.
		if(requestCode==CAMERA_CALLBACK_TAG && resultCode==RESULT_OK){
			String myValue = data.getStringExtra("valueData");
			if(myValue!=null){
				 EditText UIDText = (EditText)findViewById(R.id.editTextUID);
				 EditText passwordEditText = (EditText)findViewById(R.id.editTextPassword);
				 EditText description = (EditText)findViewById(R.id.editTextDescription);
				 
				// "M1:" format is "M1:<uid>;P:<base64 password>"; a value with no ';' is refused.
				if(myValue.startsWith("M1:")){
					String[] checkQRcode = myValue.split(":");
					// Given the startsWith check, the first ':' piece is always "M1", so only a
					// missing password part leads here.
					if (checkQRcode[0].equals("M1") == false || myValue.split(";").length < 2){
						formatQRCodeError();
						
					} else {
						// Example: "M1:abc;P:xyz" splits into "M1:abc" and "P:xyz". The UID
						// becomes "abc" and the password is LibBase64's decoding of "xyz". The
						// description field is not changed.
						String[] targetStringArray = myValue.split(";");
						UIDText.setText(targetStringArray[0].replace("M1:", ""));
						passwordEditText.setText(LibBase64.decodeString(targetStringArray[1].replace("P:", "")));
					}
				} else if(myValue.startsWith("UID : ")){
					// Split on " : " only to check that the first label is "UID".
					String[] checkQRcode = myValue.split(" : ");
					if(checkQRcode[0].equals("UID") == false || myValue.split("\n").length < 3){
						formatQRCodeError();
						
					} else {
						// "UID : " format needs three newline-separated lines, the layout
						// generateQRCode writes; fewer lines are refused above.
						String[] targetStringArray = myValue.split("\n");
						// Each line keeps only the text after its label, so a scanned code from
						// generateQRCode fills back into the same three fields.
						UIDText.setText(targetStringArray[0].replace("UID : ", ""));
						passwordEditText.setText(targetStringArray[1].replace("Password : ", ""));
						description.setText(targetStringArray[2].replace("Description : ", ""));
						
					}
				} else {
					formatQRCodeError();
				}
				
				
			}
		}
	}
	
	/**
	 * Sizes the code from the usable screen area and encodes the three fields in the "UID : "
	 * layout that onActivityResult parses. It saves the image as a PNG in the app's files
	 * directory, then shows it in imageView1.
	 */
	public void generateQRCode(View v){
		Rect rectgle = new Rect();
	    Window window = this.getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
	    int StatusBarHeight = rectgle.top;
	    
		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		 DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  int bottomLayoutHeight=0;
		  if(dm.densityDpi == 240){
			  bottomLayoutHeight = 120;
		  }else if(dm.densityDpi == 160){
			  bottomLayoutHeight = 120;
			  bottomLayoutHeight=(int) (bottomLayoutHeight * 0.66);
		  }else if(dm.densityDpi == 120){
			  bottomLayoutHeight = 120;
			  bottomLayoutHeight=(int) (bottomLayoutHeight * 0.5);
		  }else{
			  bottomLayoutHeight=0;
		  }
		  // only the status bar is subtracted from the display height
		  bottomLayoutHeight=0;
		  
		  // Example: a 720×1280 display with a 50 px status bar gives 1230 here. The smaller side
		  // is 720, so the code is drawn at 432×432.
		  int displayHeight = display.getHeight()-bottomLayoutHeight-StatusBarHeight;
		 
		  int imgwidth = (displayHeight>displayWidth)?displayWidth : displayHeight;
		  
		  
		int desiredWidth = (int)(imgwidth * 0.6 );
		int desiredHeight = (int)(imgwidth * 0.6 );
		FileOutputStream fos =null;
		Bitmap bitmap=null;
		EditText UIDText = (EditText)findViewById(R.id.editTextUID);
		EditText passwordEditText = (EditText)findViewById(R.id.editTextPassword);
		EditText description = (EditText)findViewById(R.id.editTextDescription);
		
		String encodestring = "UID : " + UIDText.getText().toString() + "\n" +
								"Password : " + passwordEditText.getText().toString() + "\n" +
								"Description : " + description.getText().toString();
		try{
			// Passes the plain field text, not the trimmed values used for saving.
			bitmap = encodeAsBitmap(encodestring, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight);
			if (bitmap != null) {
				File file = new File(getFilesDir(), "orgcent.com.png");
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 0 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			toast("The QR code could not be made.");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				}catch (Exception e2) {}
			}
		}
		
		// If encoding worked but writing the file failed, the code is still shown after the error
		// toast.
		if (bitmap != null) {
			ImageView iv = (ImageView) findViewById(R.id.imageView1);
			iv.setImageBitmap(bitmap);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * ZXing returns a BitMatrix, which is copied row by row into an ARGB bitmap: set modules are
	 * black, the rest white. The bitmap's size comes from the matrix, not from the requested width
	 * and height.
	 */
	static Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
			int outputWidth, int outputHeight) throws WriterException {
		String encoding = guessAppropriateEncoding(contents);
		Map<EncodeHintType, String> hints = null;
		// With no hint, ZXing picks its default character set. The UTF-8 hint is only added for
		// text that needs it.
		if (encoding != null) {
			hints = new HashMap<EncodeHintType, String>(2);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, outputWidth, outputHeight, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row, so module (x, y) goes at y * width + x.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
				
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Returns "UTF-8" as soon as any char is above 0xFF, else null. Example: "é" (0xE9) gives
	 * null, while a CJK character gives "UTF-8".
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Offline, the checkbox is disabled and its check state is left as it was. Online, it
		// shows the stored flag (sNotification == 1) of an existing camera, or starts unchecked
		// for a new one.
		if (isConnectionAvailable()){
			cb_noti.setEnabled(true);
			if(targetCameraObj != null){
					if(targetCameraObj.sNotification == 1){
						cb_noti.setChecked(true);
					}else{
						cb_noti.setChecked(false);
					}
			}else{
				Log.v("TAG", "targetCameraObj is null");
				cb_noti.setChecked(false);
			}
		}else{
			cb_noti.setEnabled(false);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		dbHelper.closeDB();
	}
	
	/**
	 * Runs the server call off the UI thread. params[0] is the action ("open", "close" or
	 * "delete") and params[1] is the UID. The result is SAVE, CLEAR or ERROR, and errorCode
	 * explains an ERROR.
	 */
	class ConnectNotif extends AsyncTask<String,Void,String>{
		static final String CN_OPEN="open";
		static final String CN_CLOSE="close";
		static final String CN_DELETE="delete";
		static final String _SAVE="SAVE";
		static final String _CLEAR="CLEAR";
		static final String _ERROR="ERROR";
		int errorCode=0;
		@Override
		protected String doInBackground(String... params) {
			int exit =0;
			if( params[0]!=null && params[1]!=null){
				String uid=params[1];
				String open=params[0];
				String
				PROJECT_NUMBER = getResources().getString(R.string.SENDER_ID);
				GCMRegistrar.checkDevice(CameraSettingActivity.this);
				GCMRegistrar.checkManifest(CameraSettingActivity.this);
				// An empty string means the device is not yet registered with GCM.
				String regId = GCMRegistrar.getRegistrationId(CameraSettingActivity.this);
				// register is asynchronous: the id is waited for up to 5 s, and error 1001 follows
				// only when it has not arrived by then.
				if (regId.equals("")) {
					// GCMIntentService.onRegistered posts the new id for this camera
					if(open.equals(CN_OPEN)) CameraListActivity.currentID = uid;
					GCMRegistrar.register(CameraSettingActivity.this, PROJECT_NUMBER);
					try{ 
						for(int i = 0; i < 50 && GCMRegistrar.getRegistrationId(CameraSettingActivity.this).equals(""); i++)
							Thread.sleep(100); 
					}catch(InterruptedException e){
						e.printStackTrace(); 
					}
					// Read again after the wait, because the id may have arrived in the meantime.
					regId = GCMRegistrar.getRegistrationId(CameraSettingActivity.this);
				} 
				if(TextUtils.isEmpty(regId) ){
					errorCode=1001;
				}else if(uid.length()>=20){
					HashMap<String, String> params2 =new HashMap<String, String>();
					if(open.equals(CN_OPEN)){
						params2.put("regId", regId);
						params2.put("name", "Android");
						// The camera UID is sent under the "email" key.
						params2.put("email", uid);
						PostC2DM.startPostC2DM(params2,CameraSettingActivity.this);
					}else{
						params2.put("gcm_regid", regId);
						params2.put("targetCameraId", uid);
						PostC2DM.cancelRegister(params2,CameraSettingActivity.this);
					}
					exit=1;
					if(open.equals(CN_DELETE)==true)
						exit=2;
				}else{
					errorCode=1002;
				}
			}
			
			// exit 2 (delete) gives CLEAR, exit 1 gives SAVE, and 0 gives ERROR. Example: "delete"
			// with a 20-character UID and a registration id gives CLEAR, which then becomes
			// SaveDB(true, 1).
			return exit!=0? exit==2? _CLEAR : _SAVE : _ERROR ;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			boolean r=false;
			// If ERROR is returned with errorCode still 0 (a null parameter), SaveDB shows its
			// generic network message.
			int a=errorCode;
			// Runs on the UI thread after doInBackground, so the spinner from ProgressD(0) is
			// always dismissed before the result is handled.
			ProgressD(-1);
			if(result != null){
				if(result.equals(_SAVE)){
					a=0;r=true;
				}else if(result.equals(_CLEAR)){
					a=1;r=true;
				}
			}
			SaveDB(r,a);
		}
	}
	
	@SuppressWarnings("finally")
	void SaveDB(boolean success,int resultCode){
		if(success){
			if(resultCode==1 ){
				// A new camera has no row yet, so only the preference is cleared.
				if(targetCameraIndex != -1 ){
					dbHelper.delete(targetCameraObj.sUniqueID);
				}
				settings.edit().putBoolean("noti", false).commit();
				dbHelper.closeDB();
				finish();
			}else{
				if(targetCameraIndex == -1 ){
					//register
					if(UIDString != null){
						dbHelper.create(UIDString, PasswordString, DescriptionString);
						dbHelper.setNotification(ipcamdb ,UIDString , cb_noti.isChecked() ? 1:0);
					}
				}else{
					//update
					dbHelper.update(targetCameraObj.sUniqueID, UIDString, PasswordString, DescriptionString);
					// Looked up by the stored UID, which the screen does not let the user change.
					dbHelper.setNotification(ipcamdb ,targetCameraObj.sUID , cb_noti.isChecked() ? 1:0);
				}
					GlobalApplication theApplication = (GlobalApplication)getApplication();
					// Tells other screens that read this flag that the camera list has changed.
					theApplication.bCameraListShouldBeUpdated = true;
				  dbHelper.closeDB();
				  // The shared "noti" preference takes the last saved checkbox state.
				  // deleteButtonOnClick reads it to decide whether a delete must go through the
				  // server.
				  settings.edit().putBoolean("noti",  cb_noti.isChecked()).commit();
					   finish();
			}
		}else{
			String e_msg="Network connection error, please make sure your connection";
			if(resultCode==1001){
				e_msg="regId is null !!";
			}else if(resultCode==1002){
				e_msg = "UID len error!!";
			}
			AlertDialog.Builder dialog=
								new AlertDialog.Builder(this);
							dialog.setTitle("Warning ..");
							dialog.setMessage(e_msg);
							dialog.setPositiveButton(getString(R.string.button_ok), null);
							dialog.show();
		}
		return;
	}
}
