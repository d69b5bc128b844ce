package com.pridelin.youbacompass.util;

import android.os.Handler;
import android.os.Message;

/**
 * Message -1 passes null; any other passes GeoHttpClient.address.
 */
final class AddressNotifyHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == -1)
			GeoHttpClient.addressCallback.onAddressReceived(null);
		else
			GeoHttpClient.addressCallback.onAddressReceived(GeoHttpClient.address);
	}
}
