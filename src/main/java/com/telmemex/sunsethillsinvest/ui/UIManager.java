/*
 * Static helpers that put remote images into Android views, fetch bitmaps, apply a custom font,
 * check a URL with an HTTPS HEAD request and download a file to disk. setImageFromURL first calls
 * urlFileExists, then hands the URL to Picasso for an asynchronous load, or shows a named drawable
 * instead. The blocking loadBitmapFromURL overload reads through the shared hmImgItems map before
 * asking the Universal Image Loader singleton, which is set up when the class loads. The network
 * helpers bracket their work with SSLCertificateHandler.nuke() and reset(), and reset sits in a
 * finally block or in both Picasso callbacks.
 */
package com.telmemex.sunsethillsinvest.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.mobile.util.SSLCertificateHandler;

public class UIManager {
    /**
     * Shared by every static method, including the Picasso callbacks.
     */
    static TLogger logger = new TLogger(UIManager.class);
    /**
     * URL-to-bitmap cache with no size limit that nothing here ever clears, filled only by the
     * blocking loadBitmapFromURL; a HashMap, so concurrent callers are not synchronized.
     */
    protected static final HashMap<String, Bitmap> hmImgItems = new HashMap<String, Bitmap>();
    static ImageLoader imageLoader = null;
    /**
     * Holds strong references to Picasso targets until a callback fires, since Picasso keeps only
     * weak references to a Target; synchronized because add and remove can run on different
     * threads.
     */
    private static final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<Target>());

    static{
        // INIT UIL :
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Running this initializer calls DefaultApplication.getContext(), so the first use of any
        // UIManager member depends on that context being available.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DefaultApplication.getContext())
                .defaultDisplayImageOptions(mDisplayImageOptions)
                .memoryCacheSize(50 * 1024 * 1024) // 50Mb
                .discCacheSize(50 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheExtraOptions(250, 250, null)
                .threadPoolSize(5)
                .writeDebugLogs()
                .build();
        imageLoader = ImageLoader.getInstance();
        // The singleton is initialised with the library's default configuration built from the
        // application context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(DefaultApplication.getContext()));
    }
    public static void setTypeface(Activity activity, TextView tv){
        if (tv != null) {
            // The font file name comes from the CUSTOM_FONT application property and is resolved
            // under the assets fonts folder, e.g. a value X.ttf gives fonts/X.ttf; a null TextView
            // makes the method do nothing.
            String title_font = "fonts/" + ApplicationProperties.getProperty("CUSTOM_FONT");
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), title_font);
            tv.setTypeface(tf);
        }
    }
    public static boolean setImageFromURL(final ImageView image, final String image_url, final Activity activity) {
        // Defaults to showing the fallback drawable when loading cannot start.
        return setImageFromURL(image, image_url, activity, true);
    }
    public static boolean setImageFromURL(final ImageView image, final String image_url, final Activity activity, boolean bDefautImage) {
        // The fallback is the drawable resource named default_image in the activity's package.
        return setImageFromURL(image, image_url, activity, bDefautImage, "default_image");
    }
    public static boolean setImageFromURL(final ImageView image, final String image_url, final Activity activity, boolean bDefautImage, String default_image) {
        boolean rc = false;
        logger.v("<<<<<< UIManager.setImageFromURL("+image_url+")... ");
        try{
            // This HEAD check blocks the calling thread before Picasso is called; anything other
            // than an exact 200 counts as missing.
            if (!urlFileExists(image_url))
            {
                logger.w( "<<<<<< UIManager.setImageFromURL("+image_url+") => defaultImage ");

                if (bDefautImage)
                    image.setImageDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier(default_image, "drawable", activity.getPackageName())));
                return rc;
            }
            SSLCertificateHandler.nuke();
            // Picasso loads asynchronously, so true only means the request was issued, not that
            // the image has been shown.
            Picasso.with(activity).load(image_url).into(image);
            // The tag records the URL last requested for this view.
            image.setTag( image_url);
            logger.w( "<<<<<< UIManager.setImageFromURL("+image_url+") - OK ");
            rc = true;
        }catch(Throwable e)
        {
            if (bDefautImage)
                try {
                    image.setImageDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier(default_image, "drawable", activity.getPackageName())));
                }catch(Throwable e1){}
        }finally {
            // Also runs after the early return for a missing URL.
            SSLCertificateHandler.reset();
        }
        return rc;
    }
    public static void loadBitmapFromURL(final String url, Context context, final ICallbackListener listener){
        // Undone only inside onBitmapLoaded or onBitmapFailed, not when this method returns.
        SSLCertificateHandler.nuke();
        Target mTarget = new Target()  {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                // The listener gets the Bitmap on success and null on failure, so callers must
                // handle both.
                listener.callback(bitmap);
                SSLCertificateHandler.reset();
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                logger.w(">>>> UIManager.loadBitmapFromURL("+url+") - ERROR ...");
                listener.callback((Object) null);
                SSLCertificateHandler.reset();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Registered before the load starts so the target cannot be collected while Picasso still
        // holds only a weak reference.
        pendingTargets.add(mTarget);
        Picasso.with(context)
                .load(url)
                .into(mTarget);
    }
    public static Bitmap loadBitmapFromURL(String url, Context context, boolean bDefautImage)
    {
        Bitmap bitmap=null;
        try{
            // A hit returns at once without touching the network; a null entry counts as a miss.
            bitmap = hmImgItems.get(url);
            if (bitmap != null) {
                return bitmap;
            }

            SSLCertificateHandler.nuke();
            // Lifts the thread policy on the calling thread so the blocking network load below is
            // allowed there.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            bitmap = imageLoader.loadImageSync( url );
            // A failed load with bDefautImage true returns default_place without caching it, so
            // the next call tries the network again; with bDefautImage false a null is stored and
            // counts as a miss later.
            if (bitmap == null && bDefautImage ) {
                bitmap = ((BitmapDrawable)context.getResources().getDrawable(context.getResources().getIdentifier("default_place", "drawable", context.getPackageName()))).getBitmap();
            } else {
                hmImgItems.put(url, bitmap);
            }
        } catch (Throwable e) {
            logger.w(">>>> UIManager.loadBitmapFromURL("+url+") - imageLoader = "+imageLoader );
            logger.w(">>>> UIManager.loadBitmapFromURL("+url+") - ERROR : "+e.getMessage(), e);
            // An exception thrown before a bitmap is found still yields default_place when
            // requested; otherwise null is returned.
            if (bitmap == null && bDefautImage ) {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(context.getResources().getIdentifier("default_place", "drawable", context.getPackageName()))).getBitmap();
            }

        }finally {
            SSLCertificateHandler.reset();
        }
        return bitmap;
    }
    public static boolean urlFileExists(String URLName) {
        // Starts true but every path ends by setting it: true only for a 200 response, false for
        // any exception.
        boolean rc = true;
        HttpsURLConnection con = null;
        try {
                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                SSLContext sslContext = SSLContext.getInstance("TLS");

                sslContext.init(null, new X509TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException { }

                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException { }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, new SecureRandom());

                // Replaces the process-wide default HTTPS socket factory, so later
                // HttpsURLConnections created anywhere pick it up as well.
                HttpsURLConnection.setDefaultSSLSocketFactory(
                        sslContext.getSocketFactory());

                // A static, process-wide switch: redirect following is turned off for
                // HttpURLConnections created afterwards.
                HttpURLConnection.setFollowRedirects(false);
                //MUST USE HTTPS WITH THIS METHOD
                con = (HttpsURLConnection) new URL(URLName).openConnection();
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod("HEAD");
                con.setSSLSocketFactory(sslContext.getSocketFactory());
                // With redirects off, a 301 or 302 gives false even if the target exists.
                rc = (con.getResponseCode() == 200);
                logger.v( "<<<<<< UIManager.urlFileExists("+URLName+") - exists ? "+ rc);
        }
        catch (Throwable e) {
            logger.w("<<<<<< UIManager.urlFileExists("+URLName+") - ERROR ", e);
            rc = false;
        } finally {
            if (con != null)
            try{
                con.disconnect();
            }catch(Throwable e1){}
            SSLCertificateHandler.reset();
        }
        return rc;
    }
    public static boolean downloadFile(String fileURL, File outputFile){
        // Becomes false when any Exception is thrown; Errors are not caught here.
        boolean rc = true;

        FileOutputStream output = null;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The output file is opened before connecting, so a failed download can leave it empty
            // or partly written.
            output = new FileOutputStream(outputFile);
            url = new URL(fileURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // No status check: HttpURLConnection.getInputStream throws for 4xx and 5xx responses,
            // which turns rc false.
            connection.connect();

            in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            // read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer it
            // never returns 0.
            while ((len = in.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }

            output.flush();
            output.close();
         } catch (Exception e) {
            rc = false;
        } finally {
            if (in != null)
                try {
                    in.close();
                }catch(Throwable e1){}
            if (connection != null)
            try{
                connection.disconnect();
            }catch(Throwable e1){}
         }
        return rc;
    }
}
