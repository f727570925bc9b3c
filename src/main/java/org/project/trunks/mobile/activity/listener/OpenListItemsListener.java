/*
 * Click listener that opens the list-items screen for result and passes the list and form item
 * properties as serializable extras. It mirrors the generic list listener but does not extend it,
 * so its onClick, createBundle and getActivityToOpen are separate copies. A subclass can still
 * override the last two.
 */
package org.project.trunks.mobile.activity.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.project.trunks.mobile.activity.ListItemsActivity;
import org.project.trunks.mobile.activity.data.FormItemProperties;
import org.project.trunks.mobile.activity.data.ListItemsProperties;
import org.project.trunks.mobile.logger.TLogger;

public class OpenListItemsListener implements View.OnClickListener {

    static TLogger logger = new TLogger(OpenListItemsListener.class);

    protected Activity activity = null;
    protected ListItemsProperties listItemsProperties;
    protected FormItemProperties formItemProperties;

    /**
     * Constructeur
     *
     * @param _activity
     * @param _listItemsProperties
     * @param _formItemProperties
     */
    public OpenListItemsListener(Activity _activity, ListItemsProperties _listItemsProperties, FormItemProperties _formItemProperties) {
        activity = _activity;
        listItemsProperties = _listItemsProperties;
        formItemProperties = _formItemProperties;
    }

    /**
     * Constructeur
     *
     * @param _activity
     * @param _listItemsProperties
     * @param _formItemProperties
     * @param serverSide
     */
    public OpenListItemsListener(Activity _activity, ListItemsProperties _listItemsProperties, FormItemProperties _formItemProperties, boolean serverSide) {
        // The server-side flag is written into the passed property objects themselves, so the
        // caller's instances change too; a null object is skipped.
        this(_activity, _listItemsProperties, _formItemProperties);
        if (listItemsProperties != null) {
            listItemsProperties.setServerSide(serverSide);
        }
        if (formItemProperties != null) {
            formItemProperties.setServerSide(serverSide);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Intent myIntent = new Intent(v.getContext(), getActivityToOpen());
            Bundle bundle = createBundle();
            myIntent.putExtras(bundle);
            // Request code 0 is the same one the generic list listener uses, so the calling
            // activity cannot tell the two results apart by code alone.
            activity.startActivityForResult(myIntent, 0);
        } catch (Throwable e) {
            logger.e("<<<<<< OpenGenericListListener.onClick - ERROR : " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Construction du Bundle
     *
     * @return
     */
    protected Bundle createBundle() {
        Bundle bundle = new Bundle();
        // Both values are stored as they are, null included, and the opened screen reads them back
        // under these two keys.
        bundle.putSerializable("LIST_ITEMS_PROPERTIES", listItemsProperties);
        bundle.putSerializable("FORM_ITEM_PROPERTIES", formItemProperties);
        return bundle;
    }

    /**
     * Retourne la classe de l'activity à ouvrir
     *
     * @return
     */
    protected Class getActivityToOpen() {
        return ListItemsActivity.class;
    }
}
