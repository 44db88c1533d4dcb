/*
 * Fragment base that keeps a ScrollConstrain, passed in at construction, for subclasses.
 */
package me.dorrorix.util;

import android.support.v4.app.Fragment;

public class ConstrainedFragment extends Fragment {
	
	protected ScrollConstrain scrollConstrain;
	
	public ConstrainedFragment(ScrollConstrain scrollConstrain) {
		this.scrollConstrain = scrollConstrain;
	}
}
