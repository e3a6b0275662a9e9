/*
 * Reacts to a received broadcast by checking mobile and Wi-Fi connectivity and storing a code
 * through Myapplication.setNetwork. The code is "0" when neither is connected, "1" when mobile is
 * connected (mobile wins if both are), and "2" when only Wi-Fi is.
 */
package com.dorratro.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorratro.application.Myapplication;
import com.dorratro.utils.UtilTools;

public class MyBroadcastReceiver extends BroadcastReceiver {
	private Myapplication myapplication;
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		
		myapplication = (Myapplication)context.getApplicationContext();
		// getNetworkInfo can return null on devices without that network type, hence the null
		// checks.
		if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			UtilTools.log("网络不可用");
			myapplication.setNetwork("0");
			// unconnect network
		} else {
			// connect network
			UtilTools.log("网络可用");
			
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				UtilTools.log("当前为移动网络连接");
				myapplication.setNetwork("1");
			} else if (wifiNetInfo.isConnected()) {
				// Reached only when mobile is down, so the outer test ensures Wi-Fi is non-null
				// and connected here.
				myapplication.setNetwork("2");
			}

		}

	}

	
	
	
	
	
}
