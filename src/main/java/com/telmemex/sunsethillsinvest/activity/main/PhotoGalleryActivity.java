/*
 * Swipeable photo viewer for the place selected in the user session. onCreate fills a ViewPager
 * from the session's photo gallery through ImageAdapter, records the page count and calls
 * gestFooter. gestFooter runs again on every page change and from the previous and next buttons,
 * so the navigation arrows always match the current page.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.ui.ImageAdapter;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.concurrent.TimeoutException;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;

/**
 * Display a list of photos
 *
 */
public class PhotoGalleryActivity extends GenericActivity {

	static TLogger logger = new TLogger(PhotoGalleryActivity.class);

	protected ViewPager viewPager = null;


	String ID_PLACE = null;	

	/**
	 * Page count taken from the adapter once in onCreate; gestFooter compares the current position
	 * against it.
	 */
	int nbItem = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.photo_gallery_activity);	
			logger.i("<<<< PhotoGalleryActivity.onCreate...");
			// ID_ART of the selected item, used here only for logging; a missing selected item
			// ends onCreate in the RuntimeException catch below.
			ID_PLACE = (String) UserSession.getInstance().getHmItem().get("ID_ART");
			logger.i("<<<< PhotoGalleryActivity.onCreate - load gallery for ID_PLACE : "+ID_PLACE);
			viewPager = (ViewPager) findViewById(R.id.viewPager);

			ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);


			ImageAdapter adapter = new ImageAdapter(this, UserSession.getInstance().getPhotoGallery(), backgroundImageView);
			viewPager.setAdapter(adapter);

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int i) {
					logger.i("<<<< PhotoGalleryActivity.viewPager.addOnPageChangeListener[onPageSelected] - i : "+i);
					gestFooter();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {					
				}
			});

			nbItem = adapter.getCount();
			logger.i("<<<< PhotoGalleryActivity.onCreate - nbItem : "+nbItem);
			gestFooter();

		} 
		catch (RuntimeException re) {
			// A RuntimeException caused by a timeout is dropped silently; any other is logged but,
			// unlike the Throwable branch, shows no alert.
			if (re.getCause() instanceof TimeoutException) {
				// timeouts are ignored
			}
			else {
				logger.e("<<<< "+getClass().getName()+".onCreate - RuntimeException",re);
			}
		}
		catch (Throwable e) {
			logger.e("<<<< PhotoGalleryActivity.onCreate - ERROR",e);
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}

	protected void gestFooter() {
		int currentItem = viewPager.getCurrentItem();

		View vFooter   = findViewById(R.id.nav_footer);
		View img_next     = findViewById(R.id.img_next);
		View img_previous     = findViewById(R.id.img_previous);		
		// Fewer than two photos hide the whole footer, and nothing in this class makes it visible
		// again.
		if (nbItem<2) {
			vFooter.setVisibility(View.GONE);
		}
		// With 3 photos, page 0 hides previous, page 1 shows both arrows, and page 2 hides next.
		if (currentItem==0) {
			img_previous.setVisibility(View.GONE);
		}
		else {
			img_previous.setVisibility(View.VISIBLE);
		}

		if (currentItem==nbItem-1) {
			img_next.setVisibility(View.GONE);
		}			
		else {
			img_next.setVisibility(View.VISIBLE);
		}		
	}


	public void previousPicture(View v) {
		// Moves one page back and refreshes the arrows at once instead of waiting for the page
		// listener.
		viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
		gestFooter();
	}

	public void nextPicture(View v) {
		viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
		gestFooter();
	}


	

}
