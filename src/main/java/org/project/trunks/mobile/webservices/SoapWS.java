/*
 * Sends SOAP 1.1 calls to the application's web services through ksoap2 and turns the responses
 * into primitives, objects, lists or deserialized Java objects. Every invoke method ends in the
 * four-argument call. That method builds the envelope and may install a TLS socket factory that
 * trusts a bundled certificate. It then retries on EOFException and restores the default socket
 * factory afterwards. The list helpers turn single or empty responses into lists, and getValue
 * reads one entry of such a list without throwing.
 */
package org.project.trunks.mobile.webservices;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

public class SoapWS {

/**
 * Static, so all instances and the static helpers share it.
 */
static TLogger logger = new TLogger(SoapWS.class);

/**
 * Appends "services/" directly, so the base URL must end with a slash; a base ending in "/app/"
 * gives "/app/services/".
 */
public static String getWS_DEFAULT_URL(){
	return getWEB_APP_URL()+"services/";
}
/**
 * Picks the base URL. A device whose name starts with "generic", or model GT-N7000, gets the local
 * URL. Otherwise a non-empty custom URL from the user session wins, and failing that the
 * configured URL. Each configured case combines the conf/application value with the
 * ApplicationProperties value through getEString.
 */
public static String getWEB_APP_URL(){
	if(Build.DEVICE.startsWith("generic") || Build.MODEL.equalsIgnoreCase("GT-N7000")){
		return StringUtilities.getEString(Properties.getProperty("conf/application", "WEB_APP_URL_LOCAL")
										 ,ApplicationProperties.getProperty("WEB_APP_URL_LOCAL"));
	}else{
		if(!StringUtilities.getNString(MobileUserSessionManager.getUserSession().getCustomWEB_APP_URL()).equals(""))
			return MobileUserSessionManager.getUserSession().getCustomWEB_APP_URL();
		else			
			return StringUtilities.getEString(Properties.getProperty("conf/application", "WEB_APP_URL"),ApplicationProperties.getProperty("WEB_APP_URL"));
	}
}
/**
 * params holds alternating names and values, each name a String followed by its value. For example
 * {"id", 5, "lang", "fr"} adds two properties. The URL is the WS_DEFAULT_URL property, then the
 * service name, then "?WSDL".
 */
public SoapPrimitive invokeMethodPrimitive(String NAMESPACE,String WS_NAME,String METHOD_NAME,Object[] params) throws Exception{
	
	String URL = ApplicationProperties.getProperty("WS_DEFAULT_URL")+WS_NAME+"?WSDL";
	
	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	
	if(params!=null){
		for (int k=0;k<params.length;k+=2) {
			request.addProperty((String) params[k], params[k+1]);
		}
	}
		
    return invokeMethodPrimitive(request,URL, METHOD_NAME);
    
}

/**
 * Passing the method name as the SOAP action leaves envelope.dotNet false in the four-argument
 * call.
 */
public SoapSerializationEnvelope call(SoapObject request,String sURL,
									  String METHOD_NAME) throws Exception{
	return call(request,sURL,METHOD_NAME,METHOD_NAME);
}
/**
 * Calls the web service. When CERTIFICATE_FILENAME is set, the certificate is loaded
 * from the classpath and used as the trusted CA. The call is retried up to 3 times
 * on EOFException; on SSLException it is retried once with the trust managers of the loaded CA.
 */
public SoapSerializationEnvelope call(SoapObject request,String sURL,
									  String METHOD_NAME,String SOAP_ACTION) 
										throws Exception{

	// Declared outside the lock and the try so it can be returned, and so the SSLException retry
	// can reuse the envelope built last.
	SoapSerializationEnvelope envelope =null;
	
	// Only a configured certificate swaps the process-wide default socket factory, so only then
	// do calls run one at a time.
	synchronized (StringUtilities.getNString(ApplicationProperties.getProperty("CERTIFICATE_FILENAME")).equals("") ? new Object() : SoapWS.class) {
	SSLContext context = null;
	TrustManagerFactory tmf = null;
	try{
		
	    // Load CAs from an InputStream
	    // (could be from a resource or ByteArrayInputStream or ...)
	    CertificateFactory cf = null;
		InputStream caInput=null;
		Certificate ca = null;
		KeyStore keyStore = null; 
		
    	String CERTIFICATE_FILENAME = StringUtilities.getNString(ApplicationProperties.getProperty("CERTIFICATE_FILENAME"));
    	// An empty property means no custom trust: context and tmf stay null, and the platform's
    	// default socket factory is used.
    	if(!CERTIFICATE_FILENAME.equals("")){
        	
    		    logger.v("<<<<< call... URL = '"+sURL+"&method="+METHOD_NAME+"' -- Load CAs from an InputStream...");
    		    cf = CertificateFactory.getInstance("X.509");
    		    // The certificate is read from the classpath root, hence the leading slash.
    		    caInput = new BufferedInputStream(getClass().getResourceAsStream("/"+CERTIFICATE_FILENAME));
                try {
                    ca = cf.generateCertificate(caInput);
                    System.out.println("ca=" +((X509Certificate) ca).getSubjectDN());
                } finally {
                    caInput.close();
                }

                // Create a KeyStore containing our trusted CAs
    		  logger.v("<<<<< call... URL = '"+sURL+"&method="+METHOD_NAME+"' -- Create a KeyStore containing our trusted CAs...");
    		    String keyStoreType = KeyStore.getDefaultType();
    		    keyStore = KeyStore.getInstance(keyStoreType);
    		    // Loading with nulls starts an empty in-memory key store, which then holds only
    		    // the bundled certificate under the alias "ca".
    		    keyStore.load(null, null);
    		    keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
    		  logger.v("<<<<< call... URL = '"+sURL+"&method="+METHOD_NAME+"' -- Create a TrustManager that trusts the CAs in our KeyStore...");
    		    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    		    tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
    		    tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
    		  logger.v("<<<<< call... URL = '"+sURL+"&method="+METHOD_NAME+"' -- Create an SSLContext that uses our TrustManager...");
    		  context = SSLContext.getInstance("TLS");
    		  context.init(null, tmf.getTrustManagers(), null);
    		  logger.v("<<<<< call... URL = '"+sURL+"&method="+METHOD_NAME+"' -- context.init : OK");
    	}
    		
		// nbTry counts the current attempt. After three EOF failures it is 4, so the message
		// reports 3 attempts.
		int nbTry=1;
		boolean ok=false;
		while(!ok && nbTry<=3){
			try {
				// Rebuilt on every attempt. A SOAP action that differs from the method name
				// switches on .NET-style encoding.
				envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				if(!SOAP_ACTION.equals(METHOD_NAME))
					envelope.dotNet = true;
			    envelope.setOutputSoapObject(request);
			  
			    // The timeout is given in milliseconds, so 30000 is thirty seconds.
			    int MSG_TIMEOUT = 30000;
			    
			    HttpTransportSE ht = new HttpTransportSE(sURL,MSG_TIMEOUT);
			    
			    // This sets the process-wide default, so it affects every HttpsURLConnection
			    // opened while it is in place. That is why the finally block restores it.
			    if(context!=null)
			    	HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			    
			    ht.debug=true;
			   
			    logger.w("<<<<< call... URL = '"+sURL+"&method="+METHOD_NAME+"'");
			    
			    // A NullPointerException from the transport is rethrown as a TimeoutException, so
			    // the timeout handler below logs it.
			    try{
			    	ht.call(SOAP_ACTION, envelope);
			    }catch(NullPointerException ne){
			    	throw new TimeoutException(ne.getMessage());
			    }

			    logger.v("<<<<< call... URL = '"+sURL+"' : OK");
			    
			    ht.getServiceConnection ().disconnect ();
			    ok=true;
			} catch (EOFException e) {
				logger.e("<<<<< call... URL = '"+sURL+"' : ERROR ["+nbTry+"] "+e.toString());
				nbTry++;
			}
		}
		if(!ok)
			throw new EOFException("No response after "+(nbTry-1)+" attempts");
	}catch(SSLException sslE){
		// On SSLException there is one more attempt and no further retry. It reinitialises the
		// context with the loaded trust managers and a fresh SecureRandom, then resends the
		// envelope built last.
		logger.w("<<<<< call... ERROR "+sslE.getMessage());
			 context.init(null, tmf != null ? tmf.getTrustManagers() : null, new SecureRandom());
				        HttpsURLConnection.setDefaultSSLSocketFactory(
				        context.getSocketFactory());
				
				    int MSG_TIMEOUT = 30000;
				    HttpTransportSE ht = new HttpTransportSE(sURL,MSG_TIMEOUT);
				    
				    if(context!=null)
				    	HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
				    
				    ht.debug=true;
				    ht.call(SOAP_ACTION, envelope);
				    logger.v("<<<<< call[after SSLException]... URL = '"+sURL+"' : OK");
				    ht.getServiceConnection ().disconnect ();
	 }catch(java.util.concurrent.TimeoutException te){
		   // Timeouts and every other failure are wrapped in a plain Exception whose cause is the
		   // original, so callers only see Exception.
		   logger.e("<<<<< call... TimeoutException ",te);
		   throw new Exception(te);
	 }catch(Throwable e){
		 logger.e("<<<<< call... ERROR ",e);
		 e.printStackTrace();
		 throw new Exception(e);
	 }finally{
		// The default is restored only when a custom context was created. Errors here are logged
		// rather than thrown, so they do not replace the call's own exception.
		if(context!=null){
			try{
				logger.v("<<<<< call... HttpsURLConnection RESET DefaultSSLSocketFactory");
				HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
			}catch(Throwable th){
				logger.w("<<<<< call... HttpsURLConnection RESET DefaultSSLSocketFactory - ERROR"+th.getMessage());
			}
		}
	}
	}
	return envelope;
}
public SoapPrimitive invokeMethodPrimitive(SoapObject request,String URL,
										   String METHOD_NAME) throws Exception{
	return invokeMethodPrimitive(request,URL,METHOD_NAME,METHOD_NAME);
}
/**
 * The response is cast to SoapPrimitive, so a complex response throws ClassCastException here;
 * invokeMethod below casts to SoapObject the same way.
 */
public SoapPrimitive invokeMethodPrimitive(SoapObject request,String URL,
										   String METHOD_NAME,String SOAP_ACTION) throws Exception{
	
	SoapSerializationEnvelope envelope = call(request,URL,METHOD_NAME,SOAP_ACTION);
    
    SoapPrimitive s = (SoapPrimitive)envelope.getResponse();
    	            
	return s;
}
public SoapObject invokeMethod(SoapObject request,String URL,String METHOD_NAME) throws Exception{
	return invokeMethod(request,URL,METHOD_NAME,METHOD_NAME);
}
public SoapObject invokeMethod(SoapObject request,String URL,String METHOD_NAME,String SOAP_ACTION) throws Exception{
	
	SoapSerializationEnvelope envelope = call(request,URL,METHOD_NAME,SOAP_ACTION);
	
    SoapObject o = (SoapObject) envelope.getResponse();
	            
	return o;
}
/**
 * The response text is Base64, which is decoded to bytes, gunzipped and read as one serialized
 * Java object. A null response returns null without decoding.
 */
public Object invokeMethodForObject(SoapObject request,String URL,String METHOD_NAME) throws Exception{
	
	SoapSerializationEnvelope envelope = call(request,URL,METHOD_NAME);
	Object responseObject = envelope.getResponse();
	 if(responseObject == null) {
	  return null;
	 } else {
	         
	  String sEncoded = responseObject.toString();
	  byte[] bytesGZipDecoded  = Base64.decodeBase64(sEncoded.getBytes());
	  ByteArrayInputStream bis = new ByteArrayInputStream(bytesGZipDecoded);
	  GZIPInputStream   gis = new GZIPInputStream(bis);
	  // Only the library's payload classes, and the java.lang and java.util types they hold, are read.
	  ObjectInputStream ois = new ObjectInputStream(gis) {
		  @Override
		  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			  // The pattern allows optional array brackets, the "L...;" form and primitive array
			  // codes. "[Ljava.lang.String;", "[I" and "java.util.ArrayList" all pass. Because
			  // [\w$]+ cannot match a dot, only classes directly in these packages pass, nested
			  // classes included. Subpackages such as java.util.concurrent are rejected before any
			  // class is loaded.
			  if (!desc.getName().matches("\\[*(L?(org\\.project\\.trunks\\.mobile|java\\.lang|java\\.util)\\.[\\w$]+;?|[ZBCSIJFD])"))
				  throw new InvalidClassException(desc.getName(), "not a payload class");
			  return super.resolveClass(desc);
		  }
	  };
	  Object oo = (Serializable) ois.readObject();
	  
	  return oo;

	 }
}
/**
 * Never returns null. A List response is returned as it is, a single SoapObject is wrapped in a
 * one-element list, and anything else, null included, gives an empty list.
 */
public List<SoapObject>  invokeMethodList(SoapObject request,String URL,String METHOD_NAME) throws Exception{
	
	SoapSerializationEnvelope envelope = call(request,URL,METHOD_NAME);
	List<SoapObject> v = null;
    Object o = envelope.getResponse();
    if(o!=null && o instanceof List)
    	v =(List<SoapObject>)o;
    else if(o!=null && o instanceof SoapObject){
    	v = new ArrayList<SoapObject>();
    	v.add((SoapObject) o);
    }
    else
    	v = new ArrayList<SoapObject>();
	            
	return v;
}
/**
 * Same rules for primitives. A lone SoapObject response, being no SoapPrimitive, gives an empty
 * list.
 */
public List<SoapPrimitive>  invokeMethodListPrimitive(SoapObject request,String URL,String METHOD_NAME) throws Exception{
	
	SoapSerializationEnvelope envelope = call(request,URL,METHOD_NAME);
	List<SoapPrimitive> v = null;
    Object o = envelope.getResponse();
    if(o!=null && o instanceof List){
    	logger.d("<<<< SoapWS.invokeMethodListPrimitive - o.size = "+((List<SoapPrimitive>)o).size());
    	v = ((List<SoapPrimitive>)o);
    }
    else if(o!=null && o instanceof SoapPrimitive){
    	v = new ArrayList<SoapPrimitive>();
    	v.add((SoapPrimitive) o);
    }
    else
    	v = new ArrayList<SoapPrimitive>();
	            
	return v;
}

/**
 * Marker value for addParam: the parameter is sent with an explicitly empty namespace, not through
 * the plain addProperty path.
 */
static public String _NO_NAMESPACE = "_NO_NAMESPACE";

/**
 * Three cases. A null or empty NAMESPACE adds a plain property. _NO_NAMESPACE gives a PropertyInfo
 * with namespace "". Any other value is set as the namespace. The last two also mark the value as
 * a string.
 */
public void addParam(String name,String value,SoapObject request,String NAMESPACE){
	String ns = NAMESPACE;
	
	if(StringUtilities.getNString(ns).equals(""))
		request.addProperty(name, value);
	else{

		if(StringUtilities.getNString(ns).equals(_NO_NAMESPACE)){
			ns="";
		}
		
		PropertyInfo pi = new PropertyInfo();
		pi.setNamespace(ns);
		pi.setType(PropertyInfo.STRING_CLASS);
		pi.setName(name);
		pi.setValue(value);
		request.addProperty(pi);
	}
}
/**
 * Returns the text of a SoapPrimitive entry, and "" in every other case: null, a SoapObject, any
 * other type, or an index outside the list. An out-of-range index is caught and logged, so pos 5
 * on a three-element list logs a warning and returns "".
 */
public static String getValue(List<SoapPrimitive> list,int pos){
	try{
		Object oo = list.get(pos);
		if(oo==null){
			return "";
		}
		else if(oo instanceof SoapPrimitive)
			return list.get(pos).toString();
		else if(oo instanceof SoapObject){
			return "";
		}
	}catch(Throwable th){
		// pos > size 
		logger.w("<<<< SoapWS.getValue("+pos+") - ERROR "+th.getMessage());
		return "";
	}
	return "";
}
}
