package com.main.happymorning.utility;

import android.content.Context;

public class NetworkUtil {

	/**
	 * True when the device is connected to a network.
	 */
	public static boolean getConnectivityStatusString(Context context) {
		return new ConnectionDetector(context).isConnectingToInternet();
	}
}
