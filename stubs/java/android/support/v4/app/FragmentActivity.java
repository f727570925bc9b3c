// Stand-in for the support library's android.support.v4.app.FragmentActivity (Central's
// support-v4 r7 lacks members the code calls): an Activity that inflates <fragment> tags into
// support Fragments and registers them with its FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentActivity extends Activity {

	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	final FragmentManager fragmentManager = new FragmentManager();

	public FragmentManager getSupportFragmentManager() {
		return fragmentManager;
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (!"fragment".equals(name))
			return super.onCreateView(parent, name, context, attrs);
		String className = attrs.getAttributeValue(null, "class");
		if (className == null)
			className = attrs.getAttributeValue(ANDROID_NS, "name");
		Fragment fragment;
		try {
			fragment = (Fragment) Class.forName(className, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot instantiate fragment " + className, e);
		}
		// Only onCreateView runs on the new fragment; the support library's FragmentActivity also
		// drives it through its attach and create callbacks first.
		View view = fragment.onCreateView(LayoutInflater.from(context), parent instanceof ViewGroup ? (ViewGroup) parent : null, null);
		int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
		view.setId(id);
		fragmentManager.fragments.put(id, fragment);
		return view;
	}
}
