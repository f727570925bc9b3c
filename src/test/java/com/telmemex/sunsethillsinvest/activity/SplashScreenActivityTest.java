/*
 * Smoke tests for the Android resources: one builds the splash screen through its whole start-up,
 * and the other inflates each layout inside an activity it is used with. Inflating a layout with a
 * missing resource, style or view class throws. A broken layout therefore fails here even when no
 * other test opens its screen.
 */
package com.telmemex.sunsethillsinvest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.main.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.project.trunks.mobile.activity.*;
import org.project.trunks.mobile.activity.gest_data.*;
import org.project.trunks.mobile.activity.support.RestoreActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashStartsWithItsLayout() {
        // setup() runs the splash through create, start and resume, as the app would on launch.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // onCreate catches everything: the layout is there only when every resource resolved
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The content view has one child, the splash layout.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void everyLayoutInflatesInItsActivity() {
        // Each call names an activity and the layouts inflated with it as their context, the main
        // layout first and then its templates.
        inflate(LoginActivity.class, R.layout.login_activity);
        inflate(DefaultActivity.class, R.layout.default_activity, R.layout.template_autocomplete_textview,
                R.layout.template_last_article, R.layout.template_more_items, R.layout.template_page_number,
                R.layout.template_page_number_sel, R.layout.template_page_number_ellipse);
        inflate(PlacesActivity.class, R.layout.places_activity, R.layout.template_row_place);
        inflate(PlaceActivity.class, R.layout.place_activity);
        inflate(PhotoGalleryActivity.class, R.layout.photo_gallery_activity);
        inflate(GMapActivity.class, R.layout.gmap_activity);
        inflate(RegistrationActivity.class, R.layout.registration_activity);
        inflate(ProfileActivity.class, R.layout.profile_activity);
        inflate(ToolsActivity.class, R.layout.tools_activity, R.layout.spinner_item_country);
        inflate(SupportActivity.class, R.layout.synchronisation_support_activity);
        inflate(SyncActivity.class, R.layout.synchronisation_activity);
        inflate(MenuActivity.class, R.layout.menu_activity);
        inflate(DummyActivity.class, R.layout.dummy_activity);
        inflate(DataToSyncActivity.class, R.layout.data_to_sync_activity, R.layout.template_row_data_to_sync);
        inflate(GenericListActivity.class, R.layout.generic_list, R.layout.template_list_label,
                R.layout.template_list_select, R.layout.template_list_textfield);
        inflate(GenericRelationListActivity.class, R.layout.generic_relation_list);
        inflate(ListItemsActivity.class, R.layout.list_items_activity, R.layout.list_items_container_item,
                R.layout.list_select_item_container_item);
        // date_time_dialog holds the DateTimeSelector, which inflates datetimepicker, datepicker and timepicker
        inflate(FormItemActivity.class, R.layout.template_annotation_mandatory, R.layout.date_time_dialog);
        inflate(GestDataActivity.class, R.layout.gest_data_activity, R.layout.gest_data_item);
        inflate(GestDataTableActivity.class, R.layout.gest_data_table_activity, R.layout.gest_data_table_item,
                R.layout.gest_data_table_item_ro);
        inflate(GestDataTableEditItemActivity.class, R.layout.gest_data_table_edit_item_activity,
                R.layout.template_form_label, R.layout.template_form_textfield);
        inflate(RestoreActivity.class, R.layout.restore_activity);
    }

    private static void inflate(Class<? extends Activity> host, int... layouts) {
        // get() without setup() leaves the activity uncreated, so it only supplies the theme and
        // inflater, and its onCreate can neither mask nor cause a failure.
        Activity activity = Robolectric.buildActivity(host).get();
        // A FrameLayout parent gives each root its layout params without attaching it, and a
        // layout that cannot inflate throws and fails the test.
        for (int layout : layouts)
            assertNotNull(activity.getLayoutInflater().inflate(layout, new FrameLayout(activity), false));
    }
}
