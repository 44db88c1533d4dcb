package me.dorrorix.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.dorrorix.R;

/**
 * One welcome page: a full-page image. The image is kept in the arguments, so a page the system
 * re-creates shows it again.
 */
public class SingleSplashFragment extends Fragment {

	private static final String DRAWABLE = "drawable";

	/**
	 * The system re-creates the fragment through this constructor and then restores its arguments.
	 */
	public SingleSplashFragment() {
	}

	/**
	 * Arguments can only be set before the fragment is attached, which is why they are set here at
	 * construction.
	 */
	public SingleSplashFragment(int drawableResId) {
		Bundle args = new Bundle();
		args.putInt(DRAWABLE, drawableResId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.welcome_splash_placeholder, container, false);
		((ImageView) page.findViewById(R.id.imageHolder)).setImageResource(getArguments().getInt(DRAWABLE));
		return page;
	}
}
