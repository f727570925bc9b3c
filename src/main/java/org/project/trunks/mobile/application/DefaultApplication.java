package org.project.trunks.mobile.application;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

public class DefaultApplication extends Application {

    /** Le contexte de l'application */
    private static Context context;
    /** L'emplacement de la photo lors d'une prise de photo */
    private Uri picUri;

    /**
     * Initialisation
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Static copy so code without its own Context, such as LOVItem, can reach resources. It
        // stays null until this method runs.
        DefaultApplication.context = getApplicationContext();
    }

    /**
     * Instance field, not static, so it must be reached through the Application object.
     */
    public Uri getPicUri() {
        return picUri;
    }

    public void setPictUri(Uri _uri) {
        picUri = _uri;
    }

    /**
     * Retourne le contexte global de l'application
     * 
     * @return
     */
    public static Context getContext() {
        return DefaultApplication.context;
    }
}
