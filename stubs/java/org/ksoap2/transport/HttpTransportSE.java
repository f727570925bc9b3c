// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is not on Maven Central):
// POSTs a SOAP 1.1 envelope over HttpURLConnection and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	/**
	 * Ignored here; in ksoap2 it makes the transport keep request and response dumps.
	 */
	public boolean debug;

	String url;

	int timeout;

	HttpURLConnection connection;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.write().getBytes("UTF-8");
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream os = connection.getOutputStream();
		os.write(request);
		os.close();
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR)
			throw new IOException("HTTP request failed, HTTP status: " + status);
		InputStream is = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;)
				reply.write(buf, 0, n);
			is.close();
		}
		if (reply.size() == 0)
			throw new EOFException("Empty SOAP reply, HTTP status: " + status);
		envelope.parse(new ByteArrayInputStream(reply.toByteArray()));
	}

	/**
	 * Gives the raw HttpURLConnection, unlike ksoap2, which wraps it in a ServiceConnection; it
	 * opens an unconfigured connection when call has not yet run.
	 */
	public HttpURLConnection getServiceConnection() throws IOException {
		if (connection == null)
			connection = (HttpURLConnection) new URL(url).openConnection();
		return connection;
	}
}
