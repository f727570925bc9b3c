// Stand-in for the support library's android.support.v4.app.Fragment (Central's support-v4 r7
// lacks members the code calls): a fragment whose view the <fragment> tag inflates.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	/** Makes the fragment's view; the default is a plain, empty View. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty View here; the library's Fragment returns null by default.
		return new View(inflater.getContext());
	}
}
