package com.main.happymorning.httphandler;

import com.main.happymorning.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the app's server and hands back the body of its answer.
 */
public class HttpServiceHandler {

	/** The method every caller passes: the params go as a form-encoded POST body. */
	public final static int POST = 1;

	/**
	 * Sends the params to url and returns the response body, or null when the call fails.
	 * A method other than POST sends them as the query string of a GET.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(
					method == POST || query.length() == 0 ? url : url + "?" + query).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (method == POST) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Utils.CopyStream(is, body);
			is.close();
			connection.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
