/*
 * Shows a single stored workout: a map with three route overlays, a block of statistics text, and
 * a control for changing the activity type. onCreateView loads workoutReport by activityId on the
 * main thread and then starts LoadTask, which fills in GPS locations in the background and adds
 * the overlays. The full-screen button opens MapsActivity for a result; on return the map position
 * is restored, and if the workout changed it is reloaded and rebound. A type change runs
 * changeTypeTask, which saves the report and rebinds the text. Both paths call returnResult so the
 * host activity's result reflects the latest values.
 */
package me.dorrorix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.dorrorix.gui.util.Formatter;
import me.dorrorix.gui.util.LoadingOverlay;
import me.dorrorix.maps.FilteredMapsOverlay;
import me.dorrorix.maps.StartFinishOverlay;
import me.dorrorix.maps.WalkingMapsOverlay;
import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.util.ConstrainedFragment;
import me.dorrorix.util.CustomToast;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.ScrollConstrain;
import me.dorrorix.util.SportHelper;
import me.dorrorix.util.SportIconHelper;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.util.adapter.IconTextArrayAdapter;
import me.dorrorix.util.adapter.IconTextContainer;

public class ActivityInactiveFirstFragment extends ConstrainedFragment {

    private View mMainView;
    private MapView mapView;
    private List<Overlay> mapOverlays;
    private FilteredMapsOverlay mFitlteredMapsOverlay;
    private WalkingMapsOverlay mWalkingMapsOverlay;
    private StartFinishOverlay mStartFinishOverlay;
    private ActivityReport trace;
    private ContentResolver resolver;
    private ActivityReport workoutReport;
    private Context mContext;
    private int activityId;

    /**
     * activityId keeps its default of 0 here, and that value is what loadObject receives later.
     */
    public ActivityInactiveFirstFragment(ScrollConstrain scrollConstrain) {
        super(scrollConstrain);
    }
    
    public ActivityInactiveFirstFragment(ScrollConstrain scrollConstrain, int activityId) {
        super(scrollConstrain);
        this.activityId = activityId;
    }

    /**
     * Created in changeTypeTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;    
    /**
     * Built once in onCreateView and reused by every activity-type dialog.
     */
    IconTextArrayAdapter mActivityTypesAdapter;

    /**
     * Created with a main-looper handler, so onChange runs on the main thread while it clears
     * overlays and invalidates the map. It reloads trace, yet rebuilds the overlays from
     * workoutReport's locations.
     */
    private final ContentObserver locationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            trace.loadLastObjectWithSiblings(resolver);
            // The list is cleared before new overlays are added so that old and new routes are not
            // both drawn.
            mapOverlays.clear();
            mFitlteredMapsOverlay = new FilteredMapsOverlay(workoutReport.getLocations());
            mWalkingMapsOverlay = new WalkingMapsOverlay(workoutReport.getLocations());
            mStartFinishOverlay = new StartFinishOverlay(workoutReport.getLocations(), getActivity());
            mapOverlays.add(mFitlteredMapsOverlay);
            mapOverlays.add(mWalkingMapsOverlay);
            mapOverlays.add(mStartFinishOverlay);
            mapView.invalidate();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the observer fires only while the fragment
        // is resumed.
        resolver.unregisterContentObserver(locationObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With notifyForDescendants set to true, changes to URIs beneath the GpsLogs URI also
        // trigger onChange. resolver is already set here because onCreateView runs before
        // onResume.
        resolver.registerContentObserver(ActivityContract.GpsLogs.CONTENT_URI, true, locationObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        final View mainView = inflater.inflate(R.layout.activity_inactive_1_fragment, container, false);
        mMainView = mainView;
        // Must be assigned before loadObject and LoadTask below, both of which use it.
        resolver = getActivity().getBaseContext().getContentResolver();
        mContext = getActivity();

        mapView = (MapView) mainView.findViewById(R.id.mapView);
        mapOverlays = mapView.getOverlays();

        // There are two separate report objects: workoutReport drives the overlays and the text,
        // while trace is only reloaded by the observer.
        workoutReport = new ActivityReport();
        trace = new ActivityReport();
        // Runs synchronously before bindData, which reads the loaded fields, so the text is filled
        // from stored values before the GPS load finishes.
        workoutReport.loadObject(resolver, activityId);
        new LoadTask().execute((Void) null);

        ViewTreeObserver vto = mapView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass and passes the map's vertical span (scrollY to
                // scrollY plus height) to the shared ScrollConstrain, so the values follow size
                // changes.
                scrollConstrain.setConstrains(mapView.getScrollY(), mapView.getScrollY() + mapView.getHeight());
            }
        });

        Button fullScreenBtn = (Button) mainView.findViewById(R.id.mapFullScreenBtn);
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), MapsActivity.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("showFiltered", false);
                // The centre is sent as integer microdegrees together with the zoom level;
                // onActivityResult reads the same keys back. The request code is not checked on
                // return.
                intent.putExtra("mapLat", mapView.getMapCenter().getLatitudeE6());
                intent.putExtra("mapLon", mapView.getMapCenter().getLongitudeE6());
                intent.putExtra("mapZoom", mapView.getZoomLevel());
                startActivityForResult(intent, 1);
            }
        });

        bindData(mainView);
        
        // prepare adapter with activity types for future use
        List<IconTextContainer> items = new ArrayList<IconTextContainer>();
        for (int id : SportHelper.SportsArray)
            items.add(new IconTextContainer(SportIconHelper.getStringById(id, mContext), id));
        mActivityTypesAdapter = new IconTextArrayAdapter(getActivity().getBaseContext(), R.layout.activitytype_listview_item,
                R.layout.icon_spinner_item, items);        
                
        View activityTypeView = mainView.findViewById(R.id.activityTypeView);        
        activityTypeView.setOnClickListener(mActivityTypeClickListener);
        
        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null && intent.getExtras() != null) {
            // A value of -1 marks a missing extra. The centre is applied when either coordinate is
            // present, and the zoom only when it is present.
            int lat = intent.getExtras().getInt("mapLat", -1);
            int lon = intent.getExtras().getInt("mapLon", -1);
            int zoom = intent.getExtras().getInt("mapZoom", -1);
            if (lat != -1 || lon != -1) {
                mapView.getController().setCenter(new GeoPoint(lat, lon));
            }
            if (zoom != -1) {
                mapView.getController().setZoom(zoom);
            }

            // Defaults to true, so a result without the flag still triggers a full reload.
            boolean changed = intent.getExtras().getBoolean("changed", true);

            if (changed) {
                resolver = getActivity().getBaseContext().getContentResolver();
                // Clears the old overlays before LoadTask adds the rebuilt ones for the reloaded
                // report.
                mapOverlays.clear();
                workoutReport = new ActivityReport();
                workoutReport.loadObject(resolver, activityId);
                new LoadTask().execute((Void) null);
                bindData(mMainView);

                // Passes the reloaded values on to the host activity's result.
                returnResult();
            }
        }
    }

    /**
     * Reads only workoutReport fields and is called after the initial load, after a reload, and
     * after a type change. Start times include getDateStartCorrection; the end time does not.
     */
    private void bindData(View mainView) {
        ((TextView) mainView.findViewById(R.id.dateTextView)).setText(TimeHelper.getDateFormatted(workoutReport.getDateStart() + workoutReport.getDateStartCorrection(), 3));
        String time = "(" + TimeHelper.getTimeMillisFormatted(workoutReport.getDateStart() + workoutReport.getDateStartCorrection(), "HH:mm") + " - "
                + TimeHelper.getTimeMillisFormatted(workoutReport.getDateEnd(), "HH:mm") + ")";

        ((TextView) mainView.findViewById(R.id.timeTextView)).setText(time);

        ((TextView) mainView.findViewById(R.id.durationTextView)).setText(Formatter.formatMilisecondsToDuration(workoutReport.getDuration()));

        // Zero distance and zero speeds are shown as placeholder dashes rather than as formatted
        // zeros.
        if (workoutReport.getDistance() != 0) {
            ((TextView) mainView.findViewById(R.id.distanceTextView)).setText(MeasurementUnitsHelper.showingPreferredUnitStringValueAuto(workoutReport.getDistance(), 2, getActivity()));
        } else {
            ((TextView) mainView.findViewById(R.id.distanceTextView)).setText("--");
        }
        ((TextView) mainView.findViewById(R.id.distanceLabelTextView)).setText(MeasurementUnitsHelper.showingPreferredUnitLabelAuto(workoutReport.getDistance(), getActivity()));
        // The speed is scaled by 3600 to a per-hour value to match the /h label: 2.5 becomes 9000
        // before the helper converts it to the preferred unit.
        if (workoutReport.getAvgSpeed() != 0) {
            ((TextView) mainView.findViewById(R.id.avgSpeedTextView)).setText(MeasurementUnitsHelper.showingPreferredUnitStringValueBig(workoutReport.getAvgSpeed() * 3600, 2, getActivity()));
        } else {
            ((TextView) mainView.findViewById(R.id.avgSpeedTextView)).setText("-.--");
        }

        ((TextView) mainView.findViewById(R.id.avgSpeedLabelTextView)).setText(MeasurementUnitsHelper.showingPreferredUnitLabelBig(getActivity()) + "/h");
        ((TextView) mainView.findViewById(R.id.caloriesTextView)).setText(new DecimalFormat("##0.00").format(workoutReport.getEnergy()));
        if (workoutReport.getMaxSpeed() != 0) {
            ((TextView) mainView.findViewById(R.id.maxSpeedTextView)).setText(MeasurementUnitsHelper.showingPreferredUnitStringValueBig(workoutReport.getMaxSpeed() * 3600, 2, getActivity()));
        } else {
            ((TextView) mainView.findViewById(R.id.maxSpeedTextView)).setText("-.--");
        }
        ((TextView) mainView.findViewById(R.id.maxSpeedLabelTextView)).setText(MeasurementUnitsHelper.showingPreferredUnitLabelBig(getActivity()) + "/h");
        ((TextView) mainView.findViewById(R.id.activityTypeTextView)).setText(SportIconHelper.getStringById(workoutReport.getActivityType(), getActivity().getBaseContext()));
        ((ImageView) mainView.findViewById(R.id.iconPlaceholder)).setImageResource(SportIconHelper.getIconById(workoutReport.getActivityType()));

    }

    /**
     * onPreExecute shows the loading overlay and hides the map-state layout. doInBackground fills
     * in the GPS data off the main thread. onPostExecute builds the overlays and moves the map on
     * the main thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, IWorkoutStatistics> {
        @Override
        protected void onPreExecute() {
            LoadingOverlay loadingOverlay = (LoadingOverlay) mMainView.findViewById(R.id.loadingOverlay);
            loadingOverlay.show();
            ((Button) mMainView.findViewById(R.id.mapFullScreenBtn)).setVisibility(View.VISIBLE);
            ((RelativeLayout) mMainView.findViewById(R.id.mapState)).setVisibility(View.INVISIBLE);
        }

        @Override
        protected IWorkoutStatistics doInBackground(Void... params) {
            ActivityDataProvider dataProvider = new ActivityDataProvider(resolver);
            // onPostExecute ignores this return value and reads the locations from workoutReport
            // itself.
            return dataProvider.fillWorkoutWithGps(workoutReport);
        }

        @Override
        protected void onPostExecute(IWorkoutStatistics result) {

            mFitlteredMapsOverlay = new FilteredMapsOverlay(workoutReport.getLocations());
            mWalkingMapsOverlay = new WalkingMapsOverlay(workoutReport.getLocations());
            mStartFinishOverlay = new StartFinishOverlay(workoutReport.getLocations(), getActivity());
            // The overlay list is fetched again from mapView before adding to it.
            mapOverlays = mapView.getOverlays();
            mapOverlays.add(mFitlteredMapsOverlay);
            mapOverlays.add(mWalkingMapsOverlay);
            mapOverlays.add(mStartFinishOverlay);

            // Centres on the first location, converting degrees to microdegrees with truncation:
            // 48.1234567 becomes 48123456. The zoom is then fixed at 15.
            if (workoutReport.getLocations().size() > 0) {
                mapView.getController().animateTo(
                        new GeoPoint((int) (((ActivityLocation) workoutReport.getLocations().get(0)).getLatitude() * 1E06),
                                (int) (((ActivityLocation) workoutReport.getLocations().get(0)).getLongitude() * 1E06)));
                mapView.getController().setZoom(15);
            }

            // With no locations, the overlay stays visible with a message and its spinner hidden;
            // otherwise the overlay is hidden.
            if (workoutReport.getLocations().size() == 0) {
                ((TextView) mMainView.findViewById(R.id.text_loading)).setText("No GPS locations");
                ((ProgressBar) mMainView.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
            } else {
                LoadingOverlay loadingOverlay = (LoadingOverlay) mMainView.findViewById(R.id.loadingOverlay);
                loadingOverlay.hide();
            }

        }
    }
    
    View.OnClickListener mActivityTypeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A new dialog is created on each click, while the adapter is shared between them.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.activitytype_listview_dialog);
            dialog.setTitle("Select type of the activity");

            ListView activityTypes = (ListView) dialog.findViewById(R.id.activityTypes_listview);
            activityTypes.setAdapter(mActivityTypesAdapter);
            activityTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    dialog.dismiss();
                    IconTextArrayAdapter iconAdapter = (IconTextArrayAdapter) parent.getAdapter();
                    // The type passed to the task is whatever getSelected returns after the tapped
                    // row has been marked as selected.
                    iconAdapter.setSelectedItem(position);
                    int selectedActivityType = iconAdapter.getSelected();

                    new changeTypeTask().execute(selectedActivityType);
                }
            });

            // Each time the dialog opens, the highlight is reset to the first row regardless of
            // the workout's current type.
            mActivityTypesAdapter.setSelectedItem(0);
            dialog.show();
        }
    };
    
    /**
     * Changes the type and saves workoutReport in the background, so saveObject stays off the main
     * thread. The UI is then rebound in onPostExecute.
     */
    private class changeTypeTask extends AsyncTask<Integer, Void, IWorkoutStatistics> {
        int selectedActivityType;
        
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.working));
        }

        @Override
        protected IWorkoutStatistics doInBackground(Integer... params) {
            selectedActivityType = params[0]; 
            workoutReport.changeActivityType(selectedActivityType, mContext);
            workoutReport.saveObject(resolver);
            return workoutReport;
        }

        @Override
        protected void onPostExecute(IWorkoutStatistics workout) {            
            bindData(mMainView);
            CustomToast.makeText(mContext, getResources().getString(R.string.activity_type_changed), Toast.LENGTH_SHORT).show();
            // Dismisses only if the dialog is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            returnResult();
        }
    }
    
    /**
     * Packs the id, type, distance, duration and score into a bundle under "report" and sets it as
     * the host activity's RESULT_OK result. It does not finish the activity.
     */
    public void returnResult(){
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putInt("_id", workoutReport.getActivityId());
        b.putInt("activity_type_id", workoutReport.getActivityType());
        b.putFloat("distance", workoutReport.getDistance());
        b.putLong("duration", workoutReport.getDuration());
        b.putInt("score", workoutReport.getScore());
        i.putExtra("report", b);
        getActivity().setResult(Activity.RESULT_OK, i);
    }
}
