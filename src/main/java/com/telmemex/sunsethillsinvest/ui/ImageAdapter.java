/*
 * Supplies a ViewPager with one full-size ImageView page per image URI in the gallery list. A page
 * shows the cached bitmap for its position if there is one. Otherwise it shows the default image
 * until UIManager.loadBitmapFromURL delivers the bitmap, which is then cached by position.
 * Whenever a page becomes the primary one, a landscape bitmap for it is blurred into the separate
 * background view.
 */
package com.telmemex.sunsethillsinvest.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import com.telmemex.sunsethillsinvest.R;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.mobile.util.ImageUtilities;

/**
 * <h2>ImageAdapter</h2>
 * </br> pageAdapter for the geerate image gallery
 */

// Description : adapter for the view pager definition
// Input parameters : array containing path of image to be display

public class ImageAdapter extends PagerAdapter
{
	static TLogger logger = new TLogger(ImageAdapter.class);

	Context context;
	/**
	 * Holds image URIs indexed by page position; its size is the page count.
	 */
	protected ArrayList<String> gallery = new ArrayList<String>();
	ImageView backgroundImageView;
	/**
	 * Bitmaps are keyed by the position as a string, such as "3", so a page rebuilt after being
	 * destroyed needs no new download. A failed load stores null, which reads back as absent and
	 * triggers a fresh load next time.
	 */
	protected HashMap<String, Bitmap> hmGalleryCache = new HashMap<String, Bitmap>();

	/**
	 * <h2>ImageAdapter</h2>
	 * </br>
	 * 
	 * @param context
	 *            : context
	 * @param gallery
	 *            : list of image
	 * @param backgroundImageView
	 *            : background of gallery
	 */
	public ImageAdapter(Context context, ArrayList<String> gallery, ImageView backgroundImageView)
	{
		this.context = context;
		this.backgroundImageView = backgroundImageView;
		this.gallery = gallery;
	}

	@Override
	public int getCount()
	{
		return gallery.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		logger.d("<<<< ImageAdapter.instantiateItem - position = " + position);
		final ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Bitmap bitmap = hmGalleryCache.get("" + position);
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			logger.d("<<<< ImageAdapter.instantiateItem (" + position + ")- imageView != null");
			postTreatment(bitmap, imageView, container);
			((ViewPager) container).addView(imageView, 0);
		} else
		{
			final String uri = gallery.get(position);
			logger.d("<<<< ImageAdapter.instantiateItem - AsyncTask.onPostExecute(" + position + ") - load '" + uri + "'...");
			// The image is loaded in the background and set on the page when it comes; the page
			// shown by then gets its background. The default image stays when the load fails.
			imageView.setImageResource(R.drawable.default_place);
			UIManager.loadBitmapFromURL(uri, this.context, new ICallbackListener() {
				@Override
				public void callback(Object... parameters) {
					Bitmap loadedImage = (Bitmap) parameters[0];
					if(loadedImage != null)
					{
						imageView.setImageBitmap(loadedImage);
						logger.i("<<<< ImageAdapter.instantiateItem - AsyncTask.onPostExecute(" + position + ") - image.size (height * width) : "
						        + loadedImage.getHeight() + "*" + loadedImage.getWidth());
					}
					// The cache must be written before setPrimaryItem is called below, because
					// that method reads the bitmap from the cache and not from the view.
					hmGalleryCache.put("" + position, loadedImage);
					postTreatment(loadedImage, imageView, container);
					// The pager may have made this page primary before a slow download finished,
					// so setPrimaryItem is repeated for the page now shown to update the
					// background.
					if(((ViewPager) container).getCurrentItem() == position)
						setPrimaryItem(container, position, imageView);
				}
			});
			((ViewPager) container).addView(imageView, 0);
		}
		return imageView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		logger.d("<<<< ImageAdapter.setPrimaryItem(" + position + ") - object '" + object + "'...");
		try
		{
			Bitmap ivBitmap = hmGalleryCache.get("" + position);
			if(ivBitmap != null)
				if(this.backgroundImageView != null)
				{

					logger.i("<<<< ImageAdapter.setPrimaryItem(" + position + ") - ivBitmap : " + ivBitmap);
					logger.i("<<<< ImageAdapter.setPrimaryItem(" + position + ") - image.size (height * width) : " + ivBitmap.getHeight()
					        + "*" + ivBitmap.getWidth());
					// Only landscape bitmaps are blurred into the background. One 800 wide by 600
					// high qualifies, while a square or portrait image leaves the previous
					// background in place.
					if(ivBitmap.getHeight() < ivBitmap.getWidth())
					{
						Bitmap blurImage = ImageUtilities.blurImage(context, ivBitmap);
						this.backgroundImageView.setImageBitmap(blurImage);
					}
				}
		} catch(Throwable e)
		{
			logger.e("<<<< ImageAdapter.instantiateItem -  ERROR when container.setBackground ...", e);
		}
	}

	protected void postTreatment(Bitmap ivBitmap, ImageView imageView, ViewGroup container)
	{
		try
		{
			logger.d("<<<< ImageAdapter.instantiateItem - PostTreatment - ivBitmap = " + ivBitmap);
			// Portrait bitmaps, for example 600 wide by 900 high, are cropped to fill the page.
			// Others keep the view's default FIT_CENTER scaling.
			if(ivBitmap.getHeight() > ivBitmap.getWidth())
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} catch(Throwable e)
		{
			logger.e("<<<< ImageAdapter.instantiateItem - PostTreatment  ERROR ", e);
		}

	}

	/**
	 * Only the view is removed; the cached bitmap for that position stays for the next
	 * instantiateItem.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}
}
