/*
 * Lets the user mark a training interval with a toggle, save it with a description as a row in the
 * dump_sync table, and list the saved rows that have not been sent. The start and end times live
 * in default shared preferences under training_start and training_end, with -1 meaning unset,
 * alongside an is_annotating flag. The toggle, the send button and onResume all read or write
 * these keys, and updateTrainingLabels redraws the two time labels from them. A long-press context
 * menu deletes a listed row, after which the list's cursor is requeried.
 */
package me.dorrorix.tracking;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.util.adapter.ActivityDumpCursorAdapter;
import me.dorrorix.util.TimeHelper;

public class ActivityDumpFragment extends ListFragment  {

    protected static final String TAG = ActivityDumpFragment.class.getSimpleName();
    private View mView;
    private ListView mListView;
    SharedPreferences mSharedPreferences;
    private ActivityDumpCursorAdapter mAdapter;
    private ActivityDatabase mDb;
    /**
     * Dialog ids passed to the host activity's showDialog when the start or end label is tapped.
     */
    public static final int TIME_START_DIALOG_ID = 0;
    public static final int TIME_END_DIALOG_ID = 1;

    public ActivityDumpFragment() {
    }

    /**
     * Keeps the inflated view in mView because every later handler and updateTrainingLabels find
     * their widgets through it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.activity_dump_fragment, container, false);

        return mView;
    }

    /**
     * Runs after onCreate, so mDb and mSharedPreferences are already set when doQuery and the
     * listeners use them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = getListView();
        mAdapter = new ActivityDumpCursorAdapter(getActivity().getBaseContext(),
                android.R.layout.simple_list_item_2, doQuery()
                ,new String[] {}, new int[] {});
        setListAdapter(mAdapter);

        registerForContextMenu(mListView);

        ToggleButton trainingTButton = (ToggleButton) mView.findViewById(R.id.trainingTButton);
        trainingTButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checking starts a new interval: the start becomes now and the end resets to -1,
                // which updateTrainingLabels shows as Running. Unchecking stamps the end time.
                if( ((ToggleButton) v).isChecked() ) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putLong("training_start", TimeHelper.currentTimeMillis());
                    editor.putLong("training_end", -1);
                    editor.putBoolean("is_annotating", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putLong("training_end", TimeHelper.currentTimeMillis());
                    editor.putBoolean("is_annotating", false);
                    editor.commit();
                }
                updateTrainingLabels();

            }
        });

        Button sendReadingsButton = (Button) mView.findViewById(R.id.sendReadingsButton);
        sendReadingsButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // setChecked does not fire the click listener above, so it leaves the preferences
                // untouched; a missing end time is filled in below instead.
                ToggleButton trainingTButton = (ToggleButton) mView.findViewById(R.id.trainingTButton);
                if(trainingTButton.isChecked()) trainingTButton.setChecked(false);

                long current_start = mSharedPreferences.getLong("training_start", -1);
                long current_end = mSharedPreferences.getLong("training_end", -1);

                // Without a recorded start nothing is saved, and the only effect of the tap is an
                // unchecked toggle.
                if( current_start != -1) {
                    // An interval still running (end -1) is closed at the current time before the
                    // row is inserted.
                    if( current_end == -1 ) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        current_end = TimeHelper.currentTimeMillis();
                        editor.putLong("training_end", current_end);
                        editor.commit();
                    }

                    SQLiteDatabase db = mDb.getWritableDatabase();
                    db.insert("dump_sync", null, ActivityContract.DumpSync.buildValues(current_start, current_end,
                            ((EditText) mView.findViewById(R.id.description)).getText().toString()));

                    // Swaps in a new query result so the newly inserted unsent row appears in the
                    // list.
                    mAdapter.changeCursor( doQuery() );
                    mAdapter.notifyDataSetChanged();

                    // Returns the interval to the unset state so the next toggle starts fresh, and
                    // clears is_annotating.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putLong("training_start", -1);
                    editor.putLong("training_end", -1);
                    editor.putBoolean("is_annotating", false);
                    editor.commit();

                    ((EditText) mView.findViewById(R.id.description)).setText("");

                    updateTrainingLabels();
                }

            }
        });

        TextView startLabel = (TextView)mView.findViewById(R.id.trainingStart);
        startLabel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().showDialog(TIME_START_DIALOG_ID);
            }
        });
        TextView endLabel = (TextView)mView.findViewById(R.id.trainingEnd);
        endLabel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().showDialog(TIME_END_DIALOG_ID);
            }
        });
    }

    // Gives the cursor with the dumps that have not been sent yet
    private Cursor doQuery() {
        SQLiteDatabase db = mDb.getReadableDatabase();
        // All columns are returned with no ordering clause, so row order is whatever SQLite
        // yields.
        return db.query("dump_sync", null,
                "sent = 0", null,
                null, null, null
        );
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mDb = ActivityDatabase.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Draws three states: with no start both labels show --; a start without an end shows the
     * start time and Running; a finished interval shows both formatted times. It reads mView, so
     * it can only run after onCreateView.
     */
    public void updateTrainingLabels() {

        long current_start = mSharedPreferences.getLong("training_start", -1);
        long current_end = mSharedPreferences.getLong("training_end", -1);

        if( current_start != -1) {

            ((TextView) mView.findViewById(R.id.trainingStart)).setText(
                    TimeHelper.getCurrentTimeMillisFormatted(current_start));

            if( current_end != -1 ) {
                ((TextView) mView.findViewById(R.id.trainingEnd)).setText(
                        TimeHelper.getCurrentTimeMillisFormatted(current_end));
            } else {
                ((TextView) mView.findViewById(R.id.trainingEnd)).setText( "Running" );
            }
        } else {
            ((TextView) mView.findViewById(R.id.trainingStart)).setText( "--" );
            ((TextView) mView.findViewById(R.id.trainingEnd)).setText( "--" );
        }
    }

    public void onResume() {
        super.onResume();

        // Restores the toggle after the view is recreated; is_annotating is set true only by the
        // toggle's click listener, so an unchecked toggle needs no action here.
        boolean isAnnotating = mSharedPreferences.getBoolean("is_annotating", false);
        if( isAnnotating) {
            if( ! ((ToggleButton) mView.findViewById(R.id.trainingTButton)).isChecked() ) {
                ((ToggleButton) mView.findViewById(R.id.trainingTButton)).setChecked(true);
            }
        }
        updateTrainingLabels();
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate( R.menu.activity_dump_menu, menu );
    }

    /**
     * Only the delete item is handled; any other item returns false and changes nothing.
     */
    public boolean onContextItemSelected(MenuItem item) {

        if( item.getItemId() == R.id.delete ) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The list item is read as a cursor, and its _id column identifies the dump_sync row
            // to delete.
            SQLiteCursor data = (SQLiteCursor) mListView.getAdapter().getItem(
                    info.position );

            int item_id = data.getInt( data.getColumnIndex("_id") );
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.delete( "dump_sync", "_id = " + item_id , null );

            // Requeries so the deleted row disappears from the list.
            mAdapter.changeCursor( doQuery() );
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
