/*
 * Downloads a URL with an HTTP GET into a local file, streaming the response body through an 8 KB
 * buffer.
 */
package org.project.trunks.mobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.project.trunks.mobile.logger.TLogger;

public class MobileUtilities {

	static TLogger logger = new TLogger(MobileUtilities.class);

	/**
	 * Downloads url (an HTTP GET) into the file out. Throws on any failure or on a status other
	 * than 200.
	 */
	public static void getApk(String url, File out) throws Exception {
		logger.d("<<<< MobileUtilities.getApk(" + url + ") -> " + out);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setRequestMethod("GET");
			int status = c.getResponseCode();
			// The status is checked before the output file is opened, so a refused response never
			// creates or truncates the file.
			if (status != HttpURLConnection.HTTP_OK)
				throw new Exception("MobileUtilities.getApk - HTTP status " + status + " for " + url);
			InputStream is = c.getInputStream();
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				// Stops when read returns -1 at the end of the stream.
				for (int n; (n = is.read(buffer)) > 0;)
					os.write(buffer, 0, n);
			} finally {
				os.close();
				is.close();
			}
		} finally {
			// Runs even when the status check throws, so the connection is always released.
			c.disconnect();
		}
	}
}
