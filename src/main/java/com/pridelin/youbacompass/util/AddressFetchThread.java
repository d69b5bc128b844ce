package com.pridelin.youbacompass.util;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;

/**
 * Looks up an address for one position on its own thread. It always reports through
 * GeoHttpClient.addressHandler: what -1 on any failure, or 1 with GeoHttpClient.address set, which
 * may be null.
 */
final class AddressFetchThread extends Thread {
	final Double latitude;
	final Double longitude;

	AddressFetchThread(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public final void run() {
		String geocodeUrl = "";
		URL url;
		String address = null;

		String csvUrl = String.format("http://ditu.yhqaxa.cn/maps/geo?output=csv&key=abc&q=%s,%s", latitude, longitude);
		String xmlUrl = String.format("http://api.map.rgcbo.com/geocoder?location=%s,%s&output=xml&key=YOUR_API_KEY", latitude, longitude);

		// The XML geocoder is used until it yields no address, then the CSV one
		if (GeoHttpClient.geocodeUsable) {
			geocodeUrl = xmlUrl;

			try {
				url = new URL(geocodeUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				GeoHttpClient.addressHandler.sendEmptyMessage(-1);
				return;
			}

			try {
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				if (connection != null) {
					InputStream inputStream = connection.getInputStream();

					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new InputStreamReader(inputStream));
					// The starting depth is the document level. The loop stops at the first end
					// tag back at that depth or at the end of the document, and a later
					// formatted_address overwrites an earlier one.
					int depth = parser.getDepth();

					while (true) {
						int type = parser.next();
						if (((type == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)) || (type == XmlPullParser.END_DOCUMENT)) {
							break;
						}
						if ((type == XmlPullParser.START_TAG) && (parser.getName().equals("formatted_address"))) {
							address = parser.nextText();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeoHttpClient.addressHandler.sendEmptyMessage(-1);
				return;
			}

		} else {
			geocodeUrl = csvUrl;
			try {
				url = new URL(geocodeUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				GeoHttpClient.addressHandler.sendEmptyMessage(-1);
				return;
			}

			try {
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				if (connection != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), "UTF-8");
					BufferedReader reader = new BufferedReader(inputStreamReader);
					// Only the first line of the answer is read.
					String content = reader.readLine();

					if (content != null) {
						String[] values = content.split(",");

						// The answer counts only with at least three fields and "200" first. For
						// example, 200,x,"Main St" gives Main St.
						if ((values.length > 2) && ("200".equals(values[0]))) {
							address = values[2].replace("\"", "");
						} else {
							address = null;
						}

						Log.i("HHJ", "123  : " + address);
					}

					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeoHttpClient.addressHandler.sendEmptyMessage(-1);
				return;
			}
		}
		// No address switches later requests to the CSV lookup, and a found address switches back
		// to XML. Message 1 is still sent, so the listener may receive null.
		if (address == null)
			GeoHttpClient.geocodeUsable = false;
		else {
			GeoHttpClient.geocodeUsable = true;
		}
		GeoHttpClient.address = address;
		GeoHttpClient.addressHandler.sendEmptyMessage(1);
	}
}
