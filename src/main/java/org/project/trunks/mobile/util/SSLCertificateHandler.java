/*
 * Swaps the process-wide HttpsURLConnection socket factory and hostname verifier for ones that
 * accept any certificate chain and any host name, then restores them later. nuke saves the
 * previous defaults only when none are saved yet. reset puts them back and clears the saved pair,
 * so it does nothing until nuke runs again. Both methods are synchronized on the class, so a save
 * and a restore never interleave.
 */
package org.project.trunks.mobile.util;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.project.trunks.mobile.logger.TLogger;

/**
 * nuke() makes HttpsURLConnection trust every certificate and host name; reset() puts back the
 * defaults that were in place before.
 */
public class SSLCertificateHandler {

	static TLogger logger = new TLogger(SSLCertificateHandler.class);

	protected static SSLSocketFactory defaultSocketFactory = null;

	protected static HostnameVerifier defaultHostnameVerifier = null;

	public static synchronized void nuke() {
		try {
			// Without this check, a second nuke would save its own accept-all factory, and reset
			// could not bring back the originals.
			if (defaultSocketFactory == null) {
				defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
				defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			}
			TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			} };
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAll, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		} catch (Exception e) {
			// Errors are only logged, and the current defaults stay as they were.
			logger.w("<<<< SSLCertificateHandler.nuke - ERROR", e);
		}
	}

	public static synchronized void reset() {
		if (defaultSocketFactory != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
			HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
			defaultSocketFactory = null;
			defaultHostnameVerifier = null;
		}
	}
}
