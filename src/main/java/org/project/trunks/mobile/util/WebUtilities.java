/*
 * Posts a URL-encoded form with the Apache HttpClient and returns the whole response body as one
 * string, which convertInputStreamToString builds. Errors are logged and rethrown unchanged. The
 * resetSsl flag guards a change to the process-wide default HTTPS socket factory and the matching
 * restore in the finally block.
 */
package org.project.trunks.mobile.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.project.trunks.mobile.logger.TLogger;

public class WebUtilities
{
	static TLogger	logger	= new TLogger(WebUtilities.class);
	
	public static String convertInputStreamToString(InputStream inputStream) throws Exception 
	{
		BufferedReader bufferedReader = null;
		try 
		{
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			// readLine drops line terminators and none are added back, so a body of "a\nb" comes
			// back as "ab".
			while ((line = bufferedReader.readLine()) != null)
			{
				result += line;
			}
			
			return result;
		}
		finally 
		{
			// Runs even when reading throws, so the caller's stream is always consumed and closed
			// here and must not be reused afterwards.
			if (bufferedReader != null)
			{
				bufferedReader.close();
			}
			
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
	}
	
	public static String getPostUrlResponse(String url, List<NameValuePair> nameValuePairs) throws Throwable
	{
		boolean resetSsl = false;
		String response = "ERROR";
		SSLContext sslContext = null;
		
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	
			Scheme sch = new Scheme("https", sf, 443);
			
			HttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			mgr.getSchemeRegistry().register(sch);
	
			HttpPost postMethod = new HttpPost(url);
			// The pairs are form-encoded as UTF-8, e.g. a pair name and "a b" is sent as name=a+b.
			HttpEntity reqEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			
			postMethod.setEntity(reqEntity);
			postMethod.addHeader("Accept-Charset", HTTP.UTF_8);
			
			if (resetSsl)
			{
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			}
	
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response2 = httpclient.execute(postMethod);
			
			// The full body is read into memory as a single string.
			InputStream inputStream = response2.getEntity().getContent();
			
			// without content the response stays "ERROR"
			if(inputStream != null)
			{
				response = WebUtilities.convertInputStreamToString(inputStream);
			}
			
			return response;
		}
		catch (Throwable t)
		{
			logger.e("<<<< WebUtilities.getPostUrlResponse - ERROR", t);
			// The same Throwable is rethrown after logging, so callers see the exact failure type.
			throw t;
		}
		finally
		{
			// The restore runs after success and after failure alike; its own errors are only
			// logged as warnings, so they never replace the returned response or the exception
			// being rethrown.
			if (resetSsl)
			{
				try
				{
					logger.v("<<<<< call... HttpsURLConnection RESET DefaultSSLSocketFactory");
					HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
				}
				catch (Throwable t)
				{
					logger.w("<<<<< call... HttpsURLConnection RESET DefaultSSLSocketFactory - ERROR" + t.getMessage());
				}
			}
		}
	}
}
