package cn.m15.app.daozher.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP for the API: a form-encoded POST whose reply body comes back as text, both in UTF-8
 * (DEFAULT_CHARSET).
 */
public class HTTPUtil {
	
	private static final String DEFAULT_CHARSET = "utf-8";
	private static final String TAG = "HTTPUtil"; 

	/**
	 * Posts the fields (null values are left out) and returns the reply body; throws on an I/O
	 * error or a status other than 200.
	 */
	public static String post(String url, Map<String, String> fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() == null)
				continue;
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(field.getKey(), DEFAULT_CHARSET)).append('=')
					.append(URLEncoder.encode(field.getValue(), DEFAULT_CHARSET));
		}
		byte[] body = form.toString().getBytes(DEFAULT_CHARSET);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + DEFAULT_CHARSET);
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException(url + " answered " + con.getResponseCode());
			InputStream is = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				reply.write(buf, 0, n);
			is.close();
			return reply.toString(DEFAULT_CHARSET);
		} finally {
			con.disconnect();
		}
	}
}
