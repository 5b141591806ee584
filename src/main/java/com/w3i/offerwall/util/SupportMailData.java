/*
 * Builds a plain-text support email with app and device identifiers and opens the system chooser
 * to send it. sendEmail first fills the string fields through setLogDetails, then tries to write
 * them to a file on external storage and attach its URI. If the permission is denied, storage
 * isn't mounted or writing fails, the same text goes in the body instead. getLogDetails joins the
 * fields, so it must run after setLogDetails.
 */
package com.w3i.offerwall.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.Log;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SupportMailData {
	
	private String datetime;
	private String appId;
	private String w3ideviceId;
	private String deviceId;
	private String androidId;
	private String serialnumber;
	private String maclan;
	private static final String filename = "w3i_log.txt";
					
	private String getDate() {
		return DateFormat.getDateInstance().format(new Date());
	}
	
	private String getTime(){
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
	
	public void sendEmail(Context context){
		
		setLogDetails(context);
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL , new String[]{ "support@vendor.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Request (Example Mobile)");
		// A null result means no attachment could be made, which selects the text-body fallback
		// below.
		Uri logStreamExtra = getFileStream(context);
		if (logStreamExtra != null){
			emailIntent.putExtra(Intent.EXTRA_STREAM, logStreamExtra);
		} else {
			Log.e("SupportMailData: Creating file stream to set as attachment failed. Sending log as text.");
			emailIntent.putExtra(Intent.EXTRA_TEXT, getLogDetails());
		}
		try {
			// If no app handles the chooser intent, the exception is only logged and the method
			// returns without sending.
			context.startActivity(Intent.createChooser(emailIntent, "Email:"));
		} catch (ActivityNotFoundException ex) {
			Log.d("OfferwallBottomBar: SendMail positive click. " + ex.toString());
		}
	}
	
	private String getLogDetails(){
		// Fields left unset, because setLogDetails threw partway, appear as the text null.
		return (datetime + "\n" +
				appId + "\n" +
				w3ideviceId + "\n" +
				deviceId + "\n" +
				androidId + "\n" +
				serialnumber + "\n" +
				maclan + "\n\n");
	}
	
	private void setLogDetails(Context context){
		String appName = PublisherSharedDataManager.getApplicationName();
		Device device = DeviceManager.getDeviceInstance(context);
		try {
			// An exception partway leaves the later fields as they were: null on a fresh object,
			// or the values from an earlier call.
			datetime = "[" + getDate() + " " + getTime() + "]" + "[" + appName + "]";
			appId =  "AppId: ["+PublisherSharedDataManager.getAppId()+"]" + " " + "Version:" + " " + "[" + device.getOsVersion()+"]";
			w3ideviceId = "W3iDeviceId: ["+ device.getW3iDeviceId() +"]";
			deviceId = "DeviceId: ["+ device.getAndroidDeviceID() + "]";
			androidId = "AndroidId: ["+ device.getAndroidID() +"]";
			serialnumber = "SerialNumber: ["+ device.getAndroidSerialNumber() +"]";
			maclan = "WLANMAC: ["+ device.getWlanMacAddress() +"]";
		} catch (Exception e) {
			Log.d("OfferwallBottomBar: Unexpected exception caught in setLogDetails()");
			e.printStackTrace();
		}
	}

	private Uri getFileStream(Context context) {
		try {
			if(!isExternalStorageAvailable(context)){
				return null;
			}
			File root = Environment.getExternalStorageDirectory();
			// The file name is fixed, so each call overwrites the same file in the storage root.
			File myfile = new File(root+"/"+filename);
			if(!myfile.exists()){
				myfile.createNewFile();
			}
			// try-with-resources closes the stream even when write throws; that exception reaches
			// the outer catch and the method returns null.
			try (FileOutputStream f = new FileOutputStream(myfile)) {
				f.write(getLogDetails().getBytes());
				f.flush();
			}
			return Uri.fromFile(myfile);
		} catch (Exception e) {
			Log.e("SupportMailData: cannot write to file",e);
		}
		return null;
	}
	
	private boolean isExternalStorageAvailable(Context context){
		// The permission is checked before the mount state; either failure logs its own message
		// and returns false.
		if ( PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
		    Log.e("SupportMailData: No permission to write to external storage");
		    return false;
		}

		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)){
		    return true;
		} else {
			Log.e("SupportMailData: The SDCard is not available for writing");
			return false;
		}
	}
}
