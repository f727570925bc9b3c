/*
 * Drives the app's main screens in Robolectric the way a user would: each test starts from
 * launch(), clicks a view, and takes the activity that click started with next(). Assertions check
 * both the views and the local tables that rows reads, so a screen and the data behind it must
 * agree. The counts and labels are those of the reference and article data the app loads and the
 * server returns, so a change to that data changes these expectations. The favourite test also
 * signs in and pauses a screen to push queued data, then reads that data back through a new search
 * and the favourites list.
 */
package com.telmemex.sunsethillsinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.activity.main.GMapActivity;
import com.telmemex.sunsethillsinvest.activity.main.MyPlacesActivity;
import com.telmemex.sunsethillsinvest.activity.main.PhotoGalleryActivity;
import com.telmemex.sunsethillsinvest.activity.main.PlaceActivity;
import com.telmemex.sunsethillsinvest.activity.main.PlacesActivity;
import com.telmemex.sunsethillsinvest.activity.main.ToolsActivity;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home, search, one article, its gallery and map, favourites. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void a1SplashLoadsTheReferenceDataAndOpensHome() throws Throwable {
        DefaultActivity home = launch();
        // These counts are the reference data the launch leaves in the local tables: four cities,
        // seven places, eleven categories, ten price brackets and three articles.
        assertEquals(4, rows("CITY", null).size());
        assertEquals(7, rows("PLACE", null).size());
        assertEquals(11, rows("CATEGORY", null).size());
        assertEquals(10, rows("PRICE", null).size());
        assertEquals(3, rows("ARTICLE", null).size());
        // items lists the entries of the city autocomplete, so this checks that the table reached
        // the view and not just the database.
        assertTrue(items(home.findViewById(R.id.AC_CITY)).contains("Essaouira"));
        LinearLayout last = home.findViewById(R.id.LL_LAST_ARTICLES);
        assertEquals(4, last.getChildCount()); // the 3 newest articles, then "more"
        // Child 0 is the newest article, and its label is found inside that child's inflated
        // template.
        assertEquals("Apartment in Talborjt", ((TextView) last.getChildAt(0).findViewById(R.id.LBL_LAST_ARTICLE)).getText().toString());
        // a category lists its budgets from the local PRICE table
        click(home, R.id.radio2);
        // The radio click refills the budget list, and comparing the entry at index 1 pins the
        // order the brackets are listed in.
        assertEquals("< 250 000", items(home.findViewById(R.id.AC_BUDGET)).get(1));
        // the radio reads the level-1 category its tag is the code of; a house is priced in EUR
        assertEquals(rows("CATEGORY", "CODE = '2'").get(0).get("LABEL_EN"), text(home, R.id.radio2));
        assertEquals("EUR", text(home, R.id.LBL_BUDGET_SUFFIX));
    }

    @Test
    public void a2SearchListsTheServersPageAndPagesByMaxId() throws Throwable {
        DefaultActivity home = launch();
        click(home, R.id.BTN_SEARCH);
        // next returns the activity the search click started, which shows the first page of
        // results.
        PlacesActivity places = next(home, PlacesActivity.class);
        ListView lv = places.findViewById(R.id.listView);
        assertEquals("Apartment in Talborjt", label(lv, 0));
        // scrolling to the end asks the server for the articles below the last one shown, until none is left
        java.lang.reflect.Field noMoreData = field(PlacesActivity.class, "noMoreData");
        waitFor(() -> {
            // Each pass jumps to the last row, which asks for the next page, and waitFor repeats
            // this until the flag turns true.
            lv.setSelection(lv.getCount() - 1);
            try {
                return noMoreData.getBoolean(places);
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked reflection exception, so the exception is
                // wrapped and fails the test.
                throw new AssertionError(e);
            }
        });
        // 9 rows are the eight articles of all pages plus the paging footer, which matches the
        // eight ARTICLE rows checked below.
        assertEquals(9, lv.getCount());
        // Once every page has been fetched, the max id kept in the session ends at "1".
        assertEquals("1", UserSession.getInstance().getMAX_ID());
        // Index 7 is the last article, just above the footer at index 8.
        assertEquals("Studio near the Koutoubia", label(lv, 7));
        // Each fetched page is also stored locally, which takes ARTICLE from three rows to eight.
        assertEquals(8, rows("ARTICLE", null).size());
    }

    /** A search on a typed city, then the second result's gallery of extra photos. */
    @Test
    public void a4GalleryPagesTheArticlesExtraPhotos() throws Throwable {
        DefaultActivity home = launch();
        assertEquals("Agadir", pickCity(home, "aga"));
        // The place list holds the chosen city's places after a leading empty entry.
        assertEquals(List.of("", "Founty", "Talborjt"), items(home.findViewById(R.id.AC_PLACE)));
        click(home, R.id.BTN_SEARCH);
        PlacesActivity places = next(home, PlacesActivity.class);
        ListView lv = places.findViewById(R.id.listView);
        assertEquals(3, lv.getCount()); // the two articles in Agadir, and the paging footer
        assertEquals("Sea view duplex", label(lv, 1));
        // getView builds a fresh row for position 1, and performClick returns true only when the
        // photo has a click listener, so a photo without one fails here.
        assertTrue(lv.getAdapter().getView(1, null, lv).findViewById(R.id.PHOTO).performClick());
        PlaceActivity place = next(places, PlaceActivity.class);
        // the article's own photo (160 x 120), not the default image
        assertEquals(160, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) place.findViewById(R.id.ivMainPhoto)).getDrawable()).getBitmap().getWidth());
        click(place, R.id.ivMainPhoto);
        PhotoGalleryActivity gallery = next(place, PhotoGalleryActivity.class);
        // The expected URLs are built from the session's web application URL, so they follow
        // whatever server the tests run against.
        String site = UserSession.getInstance().getWebappURL() + "_site/3/";
        assertEquals(List.of(site + "photo.png", site + "view.png"), UserSession.getInstance().getPhotoGallery());
        android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.viewPager);
        // One click moves from page 0 to page 1, which is the last of two photos, so next hides
        // and previous shows.
        click(gallery, R.id.img_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, gallery.findViewById(R.id.img_next).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.img_previous).getVisibility());
    }

    @Test
    public void a5MapShowsTheArticlesMarker() throws Throwable {
        DefaultActivity home = launch();
        ((LinearLayout) home.findViewById(R.id.LL_LAST_ARTICLES)).getChildAt(0).performClick();
        // next picks up the article screen that the click on the first newest article started.
        PlaceActivity place = next(home, PlaceActivity.class);
        click(place, R.id.PLACE_MAP);
        GMapActivity map = next(place, GMapActivity.class);
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The markers come from a private field of GoogleMap read by reflection, as do the title,
        // snippet and position of the one marker.
        List<?> markers = (List<?>) field(GoogleMap.class, "markers").get(googleMap);
        assertEquals(1, markers.size());
        Object marker = markers.get(0);
        assertEquals("Apartment in Talborjt", field(marker.getClass(), "title").get(marker));
        assertEquals("Talborjt", field(marker.getClass(), "snippet").get(marker));
        Object position = field(marker.getClass(), "position").get(marker);
        // Latitude is a double, so it is compared within 1e-9 rather than exactly.
        assertEquals(30.422, (Double) field(position.getClass(), "latitude").get(position), 1e-9);
    }

    /** A favourite needs a user: the star asks for a login, then is sent by mergeData and comes back in My favourites. */
    @Test
    public void a3PlaceShowsTheArticleSharesItAndTogglesTheFavourite() throws Throwable {
        DefaultActivity home = launch();
        ((LinearLayout) home.findViewById(R.id.LL_LAST_ARTICLES)).getChildAt(0).performClick();
        PlaceActivity place = next(home, PlaceActivity.class);
        assertEquals("Apartment in Talborjt", text(place, R.id.LABEL));
        assertEquals("Agadir", text(place, R.id.CITY));
        assertEquals("Talborjt", text(place, R.id.PLACE));
        assertEquals("Three rooms, central.", text(place, R.id.DESCRIPTION));
        assertEquals("2", text(place, R.id.NB_BEDR));

        click(place, R.id.lbl_share_it);
        // The share click starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(place).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the web application's OpenItem link for article 8, the same ID_ART
        // the favourite row below is keyed on.
        assertEquals(UserSession.getInstance().getWebappURL() + "OpenItem?id=8", share.getStringExtra(Intent.EXTRA_TEXT));

        // signIn goes through the login the star asks for, and only after that does the star click
        // below add the favourite.
        signIn(place, R.id.FAVORITE, "agent", "agent");
        click(place, R.id.FAVORITE);
        assertEquals(place.getString(R.string.MSG_ADDED_TO_FAV), ShadowToast.getTextOfLatestToast());
        // The favourite is first marked on the local ARTICLE row.
        assertEquals("Y", rows("ARTICLE", "ID_ART = 8").get(0).get("YN_FAV"));
        controllers.get(place).pause(); // leaving the screen sends the favourite
        // After the pause the USER_ART_FAV queue is empty and its send status reads "Y".
        assertEquals(0, rows("USER_ART_FAV", null).size());
        assertEquals("Y", rows("DATA_TO_SEND_STATUS", "TABLE_NAME = 'USER_ART_FAV'").get(0).get("STATUS"));
        // a new search brings the article back from the server, still a favourite
        click(home, R.id.BTN_SEARCH);
        PlacesActivity places = next(home, PlacesActivity.class);
        ListView found = places.findViewById(R.id.listView);
        // The new search lists the article first, and clicking its photo reopens it from the data
        // the server returned.
        assertTrue(found.getAdapter().getView(0, null, found).findViewById(R.id.PHOTO).performClick());
        PlaceActivity again = next(places, PlaceActivity.class);
        // The favourite label is compared with a string resource, not a literal, so the check
        // holds in any language.
        assertEquals(again.getString(R.string.place_lbl_fav_N), text(again, R.id.lbl_favorite));

        // The tools menu is clicked on the home screen even though other screens have been started
        // from it since.
        click(home, R.id.menu_imageTools);
        ToolsActivity tools = next(home, ToolsActivity.class);
        clickText(tools, R.string.my_xqui_title);
        MyPlacesActivity mine = next(tools, MyPlacesActivity.class);
        ListView lv = mine.findViewById(R.id.listView);
        assertEquals(2, lv.getCount()); // agent's one favourite and the footer
        assertEquals("Apartment in Talborjt", label(lv, 0));
        // MY_ARTICLE holds one row, the same count as the favourites list shows without its
        // footer.
        assertEquals(1, rows("MY_ARTICLE", null).size());
    }
}
