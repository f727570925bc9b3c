// Stand-in for the support library's android.support.v4.app.FragmentManager (Central's support-v4
// r7 lacks members the code calls): the fragments a FragmentActivity inflated, by view id.
package android.support.v4.app;

import android.util.SparseArray;

public class FragmentManager {

	final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public Fragment findFragmentById(int id) {
		// Only inflated fragments are here; there are no transactions.
		return fragments.get(id);
	}
}
