/*
 * Fragment showing a profile picture, a horizontal progress bar, a percentage and a
 * remaining-count label. maxValue and startValue come from fragment arguments or XML attributes.
 * The bar's pixel width is only known after the first layout pass, which measures the track and
 * then draws startValue. Tapping the photo opens an image picker whose result is copied to a local
 * file, and a long press offers to delete that file. When a current user exists, the picture is
 * loaded from the user's Facebook profile URL instead of the local file.
 */
package me.dorrorix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import me.dorrorix.R;
import me.dorrorix.gui.util.IDialogCallback;
import me.dorrorix.gui.util.YesNoDialog;
import me.dorrorix.imageloader.FileHelper;
import me.dorrorix.imageloader.ImageDownloader;
import me.dorrorix.imageloader.ImageLoader;
import me.dorrorix.provider.models.User;
import me.dorrorix.util.MetricsHelper;
import me.dorrorix.util.TimeHelper;

public class PictureProgressBar extends Fragment {
	/**
	 * Added to every computed width; at 0, a given percentage maps straight to that share of the
	 * track.
	 */
	private final static int minBarIndicatorPxSize = 0;
	/**
	 * Pixel width of the bar's stretchable middle, set once in the global layout listener; it
	 * stays 0 until then.
	 */
	private int maxBarIndicatorPxSize;
	private LinearLayout barIndicator;
	private ImageView leftBar;
	private ImageView rightBar;
	private TextView percentsText;
	private TextView dateTextView;
	private TextView acitivityLeftText;
	private ImageView photo;
	private FileHelper mFileHelper;

	/**
	 * Denominator for every percentage; with 0, a positive value divides to Infinity, casts to
	 * Integer.MAX_VALUE and is clamped to 999.
	 */
	private int maxValue;
	private int startValue;
	private int currentValue;

	public void setProgress(int newVal) {
		currentValue = newVal;

		// The double cast avoids integer division, which would give 0 for any value below
		// maxValue; the result truncates, so 45 of 200 is 22.5, shown as 22.
		int currentPercents = (int) ((double) newVal / maxValue * 100);
		// Capped at three digits so the label fits; any value past about ten times the maximum
		// still shows 999.
		if (currentPercents > 999) {
			currentPercents = 999;
		}

		// Three-digit percentages get smaller text.
		if (currentPercents > 99) {
			percentsText.setTextSize(22);
		} else {
			percentsText.setTextSize(27);
		}
		percentsText.setText(Integer.toString(currentPercents));

		if (currentPercents > 0) {
			leftBar.setVisibility(View.VISIBLE);
			rightBar.setVisibility(View.VISIBLE);

			// setting bar indicator width
			ViewGroup.LayoutParams newParams = barIndicator.getLayoutParams();
			// Width stops at the full track: with a 300 px track, 45% gives 135 px and 150% still
			// gives 300 px.
			newParams.width = minBarIndicatorPxSize
					+ (int) (((double) (Math.min(100, currentPercents)) / 100.0) * (maxBarIndicatorPxSize));
			barIndicator.setLayoutParams(newParams);
		} else {
			leftBar.setVisibility(View.GONE);
			rightBar.setVisibility(View.GONE);
			ViewGroup.LayoutParams newParams = barIndicator.getLayoutParams();
			newParams.width = 0;
			barIndicator.setLayoutParams(newParams);
		}
		setLeftText(currentPercents, newVal, maxValue);
	}

	private void setLeftText(int currentPercents, int newValue, int maxValue) {
		String sLeft = getActivity().getString(R.string.left);
		// Below 100% it shows maxValue minus the value, e.g. 200 - 45 = 155; at or above 100% it
		// shows 0 rather than a negative count.
		if (currentPercents < 100) {
			acitivityLeftText.setText(Integer.toString(maxValue - newValue) + " " + sLeft);
		} else {
			acitivityLeftText.setText("0" + " " + sLeft);
		}
	}

	/**
	 * Replaces the computed remaining text until the next setProgress call overwrites it.
	 */
	public void setLeftText(String leftText) {
		acitivityLeftText.setText(leftText);
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so configuration
	 * goes through newInstance arguments.
	 */
	public PictureProgressBar() {

	}

	/**
	 * Values stored in the arguments bundle survive recreation; onCreate reads them back.
	 */
	public static PictureProgressBar newInstance(int maxValue, int startValue) {
		PictureProgressBar inst = new PictureProgressBar();
		Bundle args = new Bundle();
		args.putInt("maxValue", maxValue);
		args.putInt("startValue", startValue);
		inst.setArguments(args);

		return inst;
	}

	/**
	 * Does not redraw; the new maximum applies from the next setProgress call.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setDate(Date date) {
		String dateFormat;
		Locale mLocale = Locale.getDefault();
		// Uses the default locale's medium date style.
		dateFormat = TimeHelper.getDateFormatted(date.getTime(), DateFormat.MEDIUM, mLocale);
		dateTextView.setText(dateFormat);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, as for a fragment declared in XML, the values read in onInflate are
		// kept.
		if (args != null) {
			maxValue = args.getInt("maxValue");
			startValue = args.getInt("startValue");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.picture_progressbar_fragment, container,
				false);
		
		mFileHelper = new FileHelper(getActivity().getExternalFilesDir(null), getActivity().getFilesDir(), "images");
		
		photo = (ImageView) mainView.findViewById(R.id.photo);
		
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 equals PICK_IMAGE, which onActivityResult checks.
				startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getString(R.string.Select_picture)), 1);
    		}
    	});
		
		photo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Deletion is only offered when a saved picture exists; the long press is consumed
				// either way.
				if (mFileHelper.exists(PICTURE_NAME)) {
					IDialogCallback callback = new IDialogCallback() {
				            @Override
				            public void onSelectedYes(Object sender) {
				            	mFileHelper.deleteFile(PICTURE_NAME);
				            	photo.setImageResource(R.drawable.icon_profile);
				            }

				            @Override
				            public void onSelectedNo(Object sender) {
				            }
				        };
					YesNoDialog yesNoDialog = new YesNoDialog(getActivity(), callback,
							getActivity().getResources().getString(R.string.Picture), getActivity().getResources().getString(R.string.remove_picture));
					yesNoDialog.setTitle(getActivity().getResources().getString(R.string.Picture));
					yesNoDialog.show();
				}
				return true;
			}
	    });
		
		barIndicator = (LinearLayout) mainView.findViewById(R.id.bar_center_part);
		percentsText = (TextView) mainView.findViewById(R.id.percentsTextBox);
		dateTextView = (TextView) mainView.findViewById(R.id.dateTextView);
		acitivityLeftText = (TextView) mainView.findViewById(R.id.stepsLeft);
		leftBar = (ImageView) mainView.findViewById(R.id.bar_left_part);
		rightBar = (ImageView) mainView.findViewById(R.id.bar_right_part);
		
		// A current user takes precedence; the saved local picture is shown only when no user is
		// found.
		User user = User.getCurrentUser(getActivity());
		if (user != null) {
			ImageLoader ImageLoader = new ImageLoader(mFileHelper, new ImageDownloader(mFileHelper), getActivity());
			ImageLoader.displayImage(user.facebookProfilePictureUrl(), photo);
			user.close();
		} else {
			if (mFileHelper.exists(PICTURE_NAME)) {
				photo.setImageURI(Uri.parse(mFileHelper.filePath(PICTURE_NAME)));
			}
		}

		final RelativeLayout barBackground = (RelativeLayout) mainView.findViewById(R.id.progressBarBackground);
		ViewTreeObserver vto = barBackground.getViewTreeObserver();
		// Bar width depends on measured view sizes, so the initial progress is drawn from the
		// first global layout callback.
		if (vto.isAlive()) {

			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					// Removed at once, so measuring and the initial draw happen a single time.
					barBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					maxBarIndicatorPxSize = barBackground.getWidth();
					// Track width minus both end caps and one pixel: a 320 px background with 10
					// px caps leaves 320 - 21 = 299 px.
					maxBarIndicatorPxSize = maxBarIndicatorPxSize
							- (mainView.findViewById(R.id.bar_left_part).getWidth() + mainView.findViewById(
									R.id.bar_right_part).getWidth() + 1);
					// setProgress needs both the bound views and this width, so its first call
					// happens here.
					setProgress(startValue);
				}
			});
		}
		
		return mainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		MetricsHelper.setDisplayMetrics(activity);
		final TypedArray styledAttrs = activity.getBaseContext().obtainStyledAttributes(attrs,
				R.styleable.PictureProgressBar);
		// Attributes are read by index in the styleable, with defaults of 1 for maxValue and 0 for
		// startValue.
		maxValue = styledAttrs.getInt(0, 1);
		startValue = styledAttrs.getInt(1, 0);
		// Typed arrays must be recycled once read.
		styledAttrs.recycle();
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		
        // Only results for the picture request that carry a URI are handled.
        if (reqCode == PICK_IMAGE && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri != null) {

                // Content URIs are resolved to a file path through the media store's DATA column;
                // if none is found, a toast is shown and the content URI is kept, so the file
                // branch below is skipped.
                if (uri.getScheme().equalsIgnoreCase("content")) {
                    Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {
                            android.provider.MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);
                    String imageFilePath = null;
                    if (cursor != null) {
                        int column = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                        if (column >= 0 && cursor.moveToFirst()) {
                            imageFilePath = cursor.getString(column);
                        }
                        cursor.close();
                    }
                    if (imageFilePath != null) {
                        uri = Uri.parse("file://" + imageFilePath);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unable_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }

                // Copies the picked file into local storage as PICTURE_NAME, then displays it from
                // there.
                if (uri.getScheme().equalsIgnoreCase("file")) {
                	ImageDownloader downloader = new ImageDownloader(mFileHelper);
                    try {
        				Bitmap bitmap;
        				downloader.saveImageFile(new File(new URI(uri.toString())), getActivity(), PICTURE_NAME);
        				// A blank 96x96 bitmap replaces the current image before the saved file's
        				// URI is set.
        				bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        				photo.setImageBitmap(bitmap);
        				photo.setImageURI(Uri.parse(mFileHelper.filePath(PICTURE_NAME)));
                    } catch (IOException e) {
        				// An IOException is only printed; a malformed URI also shows a toast.
        				e.printStackTrace();
                    } catch (URISyntaxException e) {
        				e.printStackTrace();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unable_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
		super.onActivityResult(reqCode, resultCode, data);
	}
	
	/**
	 * Shared with the chooser launched from the photo's click listener.
	 */
	private static final int PICK_IMAGE = 1;
	/**
	 * Local file name of the profile picture, used when saving, displaying and deleting it.
	 */
	private static final String PICTURE_NAME = "profile.jpeg";
}
