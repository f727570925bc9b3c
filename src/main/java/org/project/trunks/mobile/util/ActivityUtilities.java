package org.project.trunks.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;

/**
 * Static helpers for resolving views, drawables and string resources by name, and for saving a
 * view as an image file.
 */
public class ActivityUtilities
{
	static TLogger	logger	= new TLogger(ActivityUtilities.class);

	public static void setImageDrawable(GenericActivity activity, ImageView iv, String imageDrawableName)
	{
		// From API 21 the drawable is resolved against the activity theme, so themed attributes
		// inside it take effect; older levels only have the theme-less overload.
		if (Build.VERSION.SDK_INT >= 21)
		{
			iv.setImageDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier(imageDrawableName, "drawable", activity.getPackageName()), activity.getActivityContext().getTheme()));
		}
		else
		{
			iv.setImageDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier(imageDrawableName, "drawable", activity.getPackageName())));
		}
	}

	public static String getViewId(GenericActivity activity, View v)
	{
		return getViewId(activity.getActivityContext(), v);
	}

	public static String getViewId(Context context, View v)
	{
        int ID = v.getId();
        // An id of 0 or -1 (View.NO_ID) has no resource entry, and asking for its name would
        // throw, so it maps to "".
        String idstring = (ID == 0 || ID == -1) ? "" : context.getResources().getResourceEntryName(ID);
        
        return idstring;
	}
	
	public static View getViewForField(GenericActivity activity, String fieldId)
	{
		// first check if we can find the field using the tag
		View o = activity.getWindow().getDecorView().findViewWithTag(fieldId);
		
		// otherwise use the id
		if (o == null)
		{
			Context ctx = activity.getActivityContext();
			// Used only when no view carries the tag; an unknown name gives 0 here, and
			// findViewById then returns null.
			int ressourceId = ctx.getResources().getIdentifier(fieldId, "id", ctx.getPackageName());
			
			o = activity.findViewById(ressourceId);
		}
		
		return o;
	}

	/**
	 * Depth-first search below view; the view itself is returned only if no child matched first
	 * and its own id equals id. Returns null when nothing matches.
	 */
	public static View findViewById(View view, int id)
	{
		View viewFound = view;
		
		if (view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup) view;
			
			for (int i = 0; i < viewGroup.getChildCount(); i++)
			{
				View child = viewGroup.getChildAt(i);
				if (child.getId() == id)
				{
					// this is the view we have been looking for
					viewFound = child;
					break;
				}
				else
				{
					// this view was not the correct one, so try to search the view's child for the id
					viewFound = findViewById(child, id);
					if (viewFound != null)
					{
						// we found the ID
						break;
					}
				}
			}
		}
		
		// did we find the ID?
		if (viewFound != null && viewFound.getId() != id)
		{
			// the ID was not found
			viewFound = null;
		}
		
		return viewFound;
	}
	
	/**
	 * Same search as the int overload, but the name is resolved to an id in the view's package
	 * first. A null view or one without resources or context gives null.
	 */
	public static View findViewById(View view, String ID)
	{
		View viewFound = view;
		
		if (view == null || view.getResources() == null || view.getContext() == null)
		{
			// nothing to do here...
			viewFound = null;
		}
		else
		{
			// An unknown name gives 0, so a child whose id is 0 would match.
			int id = view.getResources().getIdentifier(ID, "id", view.getContext().getPackageName());
			
			if (view instanceof ViewGroup)
			{
				ViewGroup viewGroup = (ViewGroup) view;
				
				for (int i = 0; i < viewGroup.getChildCount(); i++)
				{
					View child = viewGroup.getChildAt(i);
					if (child.getId() == id)
					{
						// this is the view we have been looking for
						viewFound = child;
						break;
					}
					else
					{
						// this view was not the correct one, so try to search the view's child for the id
						viewFound = findViewById(child, ID);
						if (viewFound != null)
						{
							// we found the ID
							break;
						}
					}
				}
			}
			
			// did we find the ID?
			if (viewFound != null && viewFound.getId() != id)
			{
				// the ID was not found
				viewFound = null;
			}
		}
	    
		return viewFound;
	}
	
	public static View findViewByTag(View view, String tag)
	{
		View viewFound = view;
		
		if (view == null || view.getResources() == null || view.getContext() == null)
		{
			// nothing to do here...
			viewFound = null;
		}
		else
		{
			if (view instanceof ViewGroup)
			{
				ViewGroup viewGroup = (ViewGroup) view;
				
				for (int i = 0; i < viewGroup.getChildCount(); i++)
				{
					View child = viewGroup.getChildAt(i);
					// Tags are compared by their toString() value, so a non-String tag can still
					// match.
					if (child.getTag() != null && child.getTag().toString().equals(tag))
					{
						// this is the view we have been looking for
						viewFound = child;
						break;
					}
					else
					{
						// this view was not the correct one, so try to search the view's child for the tag
						viewFound = findViewByTag(child, tag);
						if (viewFound != null)
						{
							// we found the tag
							break;
						}
					}
				}
			}
			
			// did we find the tag?
			if (viewFound != null && (viewFound.getTag() == null || !viewFound.getTag().toString().equals(tag)))
			{
				// the tag was not found
				viewFound = null;
			}
		}
	    
		return viewFound;
	}
	
	/**
	 * Unlike findViewByTag, this collects every match, and root itself is never tested. A child's
	 * descendants are added before the child, so the list is in post-order. The tag must equal the
	 * String itself; toString() is not used.
	 */
	public static ArrayList<View> findViewsByTag(ViewGroup root, String tag) 
	{
	    ArrayList<View> views = new ArrayList<View>();
	    
	    final int childCount = root.getChildCount();
	    for (int i = 0; i < childCount; i++) 
	    {
	        final View child = root.getChildAt(i);
	        if (child instanceof ViewGroup) 
	        {
	            views.addAll(findViewsByTag((ViewGroup) child, tag));
	        }
	        
	        final Object tagObj = child.getTag();
	        if (tagObj != null && tagObj.equals(tag)) 
	        {
	            views.add(child);
	        }
	    }
	    
	    return views;
	}
	
	public static View getContentView(GenericActivity activity)
	{
		// getRootView() climbs from the content frame to the window's top view, so the capture
		// includes the decor and not just the layout.
		return activity.getActivityContext().findViewById(android.R.id.content).getRootView();
	}
	
	/**
	 * Instance method, unlike the rest of this class, so a caller needs an ActivityUtilities
	 * object; the image is always written as JPEG.
	 */
	public void exportRootViewCapture(GenericActivity activity, String imageFilename) throws Exception
	{
		exportViewCapture(getContentView(activity), imageFilename, Bitmap.CompressFormat.JPEG);
	}
	
	// save the given view to the given image file name
	public static void exportViewCapture(View view, String imageFilename, Bitmap.CompressFormat targetFormat) throws Exception
	{
		// Caching is turned on just long enough to copy the cached bitmap, and createBitmap makes
		// that copy so it stays valid after the cache is disabled.
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		
		File imageFile = new File(imageFilename);
		
		OutputStream fout = null;
		
		try 
		{
			fout = new FileOutputStream(imageFile);
			// 90 is the quality setting; PNG ignores it.
			bitmap.compress(targetFormat, 90, fout);
			fout.flush();
			fout.close();
		}
		catch (Throwable t)
		{
			// Any failure, including an Error, is rethrown wrapped in a checked Exception, with
			// the cause kept.
			throw new Exception("Error occurred in exportViewCapture " + t.getMessage(), t);
		}
	}
	
	public static String getString(Activity activity, String key, String defaultValue)
	{
		String rc = getString(activity, key);
		
		// getString(activity, key) returns the key itself when the lookup fails, so getting the
		// key back means no resource was found.
		if (rc == null || rc.equals(key))
		{
			rc = StringUtilities.getNString(defaultValue);
		}
		
		return rc;
	}
	
	public static String getString(Activity activity, String key)
	{
		// If getIdentifier finds nothing, resId is 0 and getString throws, so the key is returned
		// as is.
		String rc = key;
		
		try
		{
			String packageName = activity.getPackageName();
			int resId = activity.getResources().getIdentifier(key, "string", packageName);
			rc = activity.getString(resId);
		}
		catch (Throwable t)
		{
			// nothing to do here, defaults to the key
		}
		
		return rc;
	}
}
