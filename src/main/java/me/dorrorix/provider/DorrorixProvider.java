/*
 * Exposes the app's SQLite tables through one content authority. A static UriMatcher maps each
 * path to an integer code, and every operation switches on that code to pick a table and, for
 * paths with an extra segment, a row filter on _id. query, update and delete share
 * buildSimpleSelection, which turns a URI into a SelectionBuilder. insert keeps its own switch and
 * accepts only whole-table paths. Writes notify observers of the URI they were given, and writes
 * to the recommendations table can also call into DailySummary. applyBatch wraps a list of
 * operations in one database transaction that commits only if no operation throws.
 */
package me.dorrorix.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import me.dorrorix.provider.models.ActivityLevel;
import me.dorrorix.provider.models.Avatar;
import me.dorrorix.provider.models.Challenge;
import me.dorrorix.provider.models.ChallengeUser;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.Journal;
import me.dorrorix.provider.models.PhysicalAttribute;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.provider.models.RecommendationPlan;
import me.dorrorix.provider.models.RecommendationPlanJoinActivityLevel;
import me.dorrorix.provider.models.TrainingPlan;
import me.dorrorix.provider.models.User;
import me.dorrorix.util.SelectionBuilder;

/**
 * Provider that stores the app's data.
 */
public class DorrorixProvider extends ContentProvider {
    private static final String TAG = "DorrorixProvider";
    private static final boolean LOGV = false;

    /**
     * Helper obtained in onCreate and shared by every query and write. It is null until onCreate
     * runs and is closed by Shutdown.
     */
    private DorrorixDatabase mOpenHelper;

    /**
     * Built once when the class loads. Each table gets two codes: one for the bare path, meaning
     * the whole table, and one for the path plus one segment, meaning a single row.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static final String MIME_XML = "text/xml";

    /**
     * Match codes returned by sUriMatcher, with each row code paired to its table code. The
     * switches below rely only on the codes being distinct, not on their values.
     */
    private static final int JOURNAL = 1;
    private static final int JOURNAL_ID = 2;

    private static final int RECOMMENDATIONS = 500;
    private static final int RECOMMENDATIONS_BY_ID = 502;

    private static final int USERS = 600;
    private static final int USERS_ID = 602;

    private static final int PHYSICAL_ATTRIBUTES = 700;
    private static final int PHYSICAL_ATTRIBUTES_ID = 702;

    private static final int AVATARS = 800;
    private static final int AVATARS_ID = 802;

    private static final int CHALLENGES = 1000;
    private static final int CHALLENGES_ID = 1002;

    private static final int CHALLENGE_USERS = 1100;
    private static final int CHALLENGE_USERS_ID = 1102;

    private static final int FRIENDSHIPS = 1200;
    private static final int FRIENDSHIPS_ID = 1202;

    private static final int DAILY_SUMMARIES = 1300;
    private static final int DAILY_SUMMARIES_ID = 1302;

    private static final int ACTIVITY_LEVELS = 1400;
    private static final int ACTIVITY_LEVELS_ID = 1402;

    private static final int RECOMMENDATION_PLANS = 1500;
    private static final int RECOMMENDATION_PLANS_ID = 1502;

    private static final int TRAINING_PLANS = 1600;
    private static final int TRAINING_PLANS_ID = 1602;

    private static final int RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS = 1700;
    private static final int RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS_ID = 1702;

    /**
     * Build and return a {@link android.content.UriMatcher} that catches all {@link android.net.Uri}
     * variations supported by this {@link android.content.ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // Using NO_MATCH as the root code makes an unregistered URI match -1, which reaches the
        // default branches that throw UnsupportedOperationException.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "me.dorrorix.provider";

        matcher.addURI(authority, "journal", JOURNAL);
        // The * wildcard matches any text in one path segment, so row ids arrive as strings. Both
        // journal/7 and journal/abc match JOURNAL_ID.
        matcher.addURI(authority, "journal/*", JOURNAL_ID);

        matcher.addURI(authority, "recommendations", RECOMMENDATIONS);
        matcher.addURI(authority, "recommendations/*", RECOMMENDATIONS_BY_ID);

        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users/*", USERS_ID);

        matcher.addURI(authority, "physical_attributes", PHYSICAL_ATTRIBUTES);
        matcher.addURI(authority, "physical_attributes/*", PHYSICAL_ATTRIBUTES_ID);

        matcher.addURI(authority, "avatars", AVATARS);
        matcher.addURI(authority, "avatars/*", AVATARS_ID);

        matcher.addURI(authority, "challenges", CHALLENGES);
        matcher.addURI(authority, "challenges/*", CHALLENGES_ID);

        matcher.addURI(authority, "challenge_users", CHALLENGE_USERS);
        matcher.addURI(authority, "challenge_users/*", CHALLENGE_USERS_ID);

        matcher.addURI(authority, "friendships", FRIENDSHIPS);
        matcher.addURI(authority, "friendships/*", FRIENDSHIPS_ID);

        matcher.addURI(authority, "daily_summaries", DAILY_SUMMARIES);
        matcher.addURI(authority, "daily_summaries/*", DAILY_SUMMARIES_ID);

        matcher.addURI(authority, "activity_levels", ACTIVITY_LEVELS);
        matcher.addURI(authority, "activity_levels/*", ACTIVITY_LEVELS_ID);

        matcher.addURI(authority, "recommendation_plans", RECOMMENDATION_PLANS);
        matcher.addURI(authority, "recommendation_plans/*", RECOMMENDATION_PLANS_ID);

        matcher.addURI(authority, "training_plans", TRAINING_PLANS);
        matcher.addURI(authority, "training_plans/*", TRAINING_PLANS_ID);

        // The join is registered with its SQL text as the path, and buildSimpleSelection later
        // uses the same text as the table expression. A caller's URI must carry this exact text,
        // spaces and dots included, to match.
        matcher.addURI(authority, "recommendation_plans JOIN activity_levels ON " +
                "recommendation_plans.activity_level_id = activity_levels._id",
                RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS);
        matcher.addURI(authority, "recommendation_plans JOIN activity_levels ON " +
                "recommendation_plans.activity_level_id = activity_levels._id/*",
                RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = DorrorixDatabase.getInstance(getContext());
        // Returning true reports a successful start; no database access happens here.
        return true;
    }

    /**
     * Closes the helper shared by all operations. This is a plain public method, not a
     * ContentProvider callback, so the framework does not call it.
     */
    public void Shutdown() {
        mOpenHelper.close();
    }

    @Override
    public String getType(Uri uri) {
        // Table codes map to a vnd.android.cursor.dir MIME type and row codes to
        // vnd.android.cursor.item, each followed by the table name. An unknown URI throws rather
        // than returning null.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case JOURNAL: {
                return "vnd.android.cursor.dir/vnd.dorrorix.journal";
            }
            case JOURNAL_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.journal";
            }
            case RECOMMENDATIONS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.recommendations";
            }
            case RECOMMENDATIONS_BY_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.recommendations";
            }
            case USERS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.users";
            }
            case USERS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.users";
            }
            case PHYSICAL_ATTRIBUTES: {
                return "vnd.android.cursor.dir/vnd.dorrorix.physical_attributes";
            }
            case PHYSICAL_ATTRIBUTES_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.physical_attributes";
            }
            case AVATARS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.avatars";
            }
            case AVATARS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.avatars";
            }
            case CHALLENGES: {
                return "vnd.android.cursor.dir/vnd.dorrorix.challenges";
            }
            case CHALLENGES_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.challenges";
            }
            case CHALLENGE_USERS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.challenge_users";
            }
            case CHALLENGE_USERS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.challenge_users";
            }
            case FRIENDSHIPS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.friendships";
            }
            case FRIENDSHIPS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.friendships";
            }
            case DAILY_SUMMARIES: {
                return "vnd.android.cursor.dir/vnd.dorrorix.daily_summaries";
            }
            case DAILY_SUMMARIES_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.daily_summaries";
            }
            case ACTIVITY_LEVELS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.activity_levels";
            }
            case ACTIVITY_LEVELS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.activity_levels";
            }
            case RECOMMENDATION_PLANS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.recommendation_plans";
            }
            case RECOMMENDATION_PLANS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.recommendation_plans";
            }
            case TRAINING_PLANS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.training_plans";
            }
            case TRAINING_PLANS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.training_plans";
            }
            // The join's MIME subtype is the whole SQL join text, the same text as its path.
            case RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS: {
                return "vnd.android.cursor.dir/vnd.dorrorix.recommendation_plans JOIN activity_levels ON " +
                        "recommendation_plans.activity_level_id = activity_levels._id";
            }
            case RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS_ID: {
                return "vnd.android.cursor.item/vnd.dorrorix.recommendation_plans JOIN activity_levels ON " +
                        "recommendation_plans.activity_level_id = activity_levels._id";
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        // The match code is passed along, but buildExpandedSelection ignores it and builds the
        // selection from the URI again.
        SelectionBuilder builder = buildExpandedSelection(uri, match);

        // The URI's table and optional _id filter come first, and the caller's selection and
        // arguments are added on top. The query then runs with the caller's projection and sort
        // order. An unmatched URI throws from buildSimpleSelection before any SQL runs.
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    //==============================================================================================
    // Insert methods
    //==============================================================================================

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        // Only table codes are handled. A row URI such as users/4, or either join code, falls to
        // the default branch and throws.
        switch (match) {
            case JOURNAL: {
                // insertOrThrow raises SQLException on a constraint failure instead of returning
                // -1, so a returned URI carries a real row id.
                long _id = db.insertOrThrow("journal", null, values);
                // Observers are notified with the table URI that was passed in, not the new row's
                // URI.
                getContext().getContentResolver().notifyChange(uri, null);

                return Journal.buildUri(String.valueOf(_id));
            }
            case RECOMMENDATIONS: {
                long _id = db.insertOrThrow("recommendations", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                // DailySummary.updateDate runs only when the inserted values carry a date_start,
                // and it receives that value. A recommendation without date_start updates no
                // summary.
                if (_id != -1 && values.getAsLong("date_start") != null)
                    DailySummary.updateDate(values.getAsLong("date_start"), getContext());

                return Recommendation.buildUri(String.valueOf(_id));
            }
            case USERS: {
                long _id = db.insertOrThrow("users", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return User.buildUri(String.valueOf(_id));
            }
            case PHYSICAL_ATTRIBUTES: {
                long _id = db.insertOrThrow("physical_attributes", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return PhysicalAttribute.buildUri(String.valueOf(_id));
            }
            case AVATARS: {
                long _id = db.insertOrThrow("avatars", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return Avatar.buildUri(String.valueOf(_id));
            }
            case CHALLENGES: {
                long _id = db.insertOrThrow("challenges", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return Challenge.buildUri(String.valueOf(_id));
            }
            case CHALLENGE_USERS: {
                long _id = db.insertOrThrow("challenge_users", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return ChallengeUser.buildUri(String.valueOf(_id));
            }
            case FRIENDSHIPS: {
                long _id = db.insertOrThrow("friendships", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return Friendship.buildUri(String.valueOf(_id));
            }
            case DAILY_SUMMARIES: {
                long _id = db.insertOrThrow("daily_summaries", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return DailySummary.buildUri(String.valueOf(_id));
            }
            case ACTIVITY_LEVELS: {
                long _id = db.insertOrThrow("activity_levels", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return ActivityLevel.buildUri(String.valueOf(_id));
            }
            case RECOMMENDATION_PLANS: {
                long _id = db.insertOrThrow("recommendation_plans", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return RecommendationPlan.buildUri(String.valueOf(_id));
            }
            case TRAINING_PLANS: {
                long _id = db.insertOrThrow("training_plans", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                return TrainingPlan.buildUri(String.valueOf(_id));
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    //==============================================================================================
    // Update methods
    //==============================================================================================
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // For a row URI the builder already holds _id=? bound to the id from the path, and the
        // caller's selection is added to it. For example, users/5 with selection gender=? updates
        // only row 5, and only if its gender matches.
        final SelectionBuilder builder = buildSimpleSelection(uri);

        // retVal is the number of rows the UPDATE changed, so 0 means nothing matched.
        int retVal = builder.where(selection, selectionArgs).update(db, values);

        // Nothing matched: insert the values instead
        if (retVal == 0) {
            // A single-row URI inserts into its table with its id. The new row is counted, and
            // the notification comes from insert.
            if (uri.getPathSegments().size() > 1) {
                // The caller's ContentValues are copied before _id is added, so the object the
                // caller passed is left unchanged.
                values = new ContentValues(values);
                values.put("_id", uri.getLastPathSegment());
                // Keeping only the first segment turns users/5 into users, the form insert
                // accepts, and the copied values now carry _id "5", so the new row gets id 5. An
                // update on either join URI that matches nothing reaches insert's default branch
                // and throws UnsupportedOperationException.
                uri = uri.buildUpon().path(uri.getPathSegments().get(0)).build();
            }
            // The URI that insert returns is discarded, and retVal becomes 1 for the one inserted
            // row. If the insert fails, its exception propagates and no count is returned.
            this.insert(uri, values);
            retVal = 1;
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // getTable returns recommendations for both the table and the row URI, so either one
        // triggers DailySummary.updateSelection. It receives only the caller's selection and
        // arguments, without the _id filter from a row URI. It also runs after the fallback
        // insert.
        if (builder.getTable().equals("recommendations"))
            DailySummary.updateSelection(selection, selectionArgs, getContext());

        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        final int retVal = builder.where(selection, selectionArgs).delete(db);

        // Observers are notified even when retVal is 0 and nothing was deleted. Unlike insert and
        // update, delete makes no DailySummary call for recommendations.
        getContext().getContentResolver().notifyChange(uri, null);

        return retVal;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Each operation calls back into this provider's insert, update or delete, and those ask
        // the same helper for the writable database, so their writes join this transaction. Change
        // notifications are sent by each operation as it runs, before the commit.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results and the index lets an operation read back-references to results
                // of earlier operations in the same batch. An exception from any operation skips
                // setTransactionSuccessful, so endTransaction in the finally block rolls back the
                // whole batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Build a simple {@link me.dorrorix.util.SelectionBuilder} based on the requested
     * {@link android.net.Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Table codes give the bare table with no where clause, so callers can add their own
        // selection. Row codes add _id=? bound to the id that the matching model class's getId
        // reads from the URI, so the id is passed as an argument rather than joined into the SQL
        // text.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case JOURNAL: {
                return builder.table("journal");
            }
            case JOURNAL_ID: {
                final String id = Journal.getId(uri);
                return builder.table("journal")
                        .where("_id=?", id);
            }
            case RECOMMENDATIONS: {
                return builder.table("recommendations");
            }
            case RECOMMENDATIONS_BY_ID: {
                final String id = Recommendation.getId(uri);
                return builder.table("recommendations")
                        .where("_id=?", id);
            }
            case USERS: {
                return builder.table("users");
            }
            case USERS_ID: {
                final String id = User.getId(uri);
                return builder.table("users")
                        .where("_id=?", id);
            }
            case PHYSICAL_ATTRIBUTES: {
                return builder.table("physical_attributes");
            }
            case PHYSICAL_ATTRIBUTES_ID: {
                final String id = PhysicalAttribute.getId(uri);
                return builder.table("physical_attributes")
                        .where("_id=?", id);
            }
            case AVATARS: {
                return builder.table("avatars");
            }
            case AVATARS_ID: {
                final String id = Avatar.getId(uri);
                return builder.table("avatars")
                        .where("_id=?", id);
            }
            case CHALLENGES: {
                return builder.table("challenges");
            }
            case CHALLENGES_ID: {
                final String id = Challenge.getId(uri);
                return builder.table("challenges")
                        .where("_id=?", id);
            }
            case CHALLENGE_USERS: {
                return builder.table("challenge_users");
            }
            case CHALLENGE_USERS_ID: {
                final String id = ChallengeUser.getId(uri);
                return builder.table("challenge_users")
                        .where("_id=?", id);
            }
            case FRIENDSHIPS: {
                return builder.table("friendships");
            }
            case FRIENDSHIPS_ID: {
                final String id = Friendship.getId(uri);
                return builder.table("friendships")
                        .where("_id=?", id);
            }
            case DAILY_SUMMARIES: {
                return builder.table("daily_summaries");
            }
            case DAILY_SUMMARIES_ID: {
                final String id = DailySummary.getId(uri);
                return builder.table("daily_summaries")
                        .where("_id=?", id);
            }
            case ACTIVITY_LEVELS: {
                return builder.table("activity_levels");
            }
            case ACTIVITY_LEVELS_ID: {
                final String id = ActivityLevel.getId(uri);
                return builder.table("activity_levels")
                        .where("_id=?", id);
            }
            case RECOMMENDATION_PLANS: {
                return builder.table("recommendation_plans");
            }
            case RECOMMENDATION_PLANS_ID: {
                final String id = RecommendationPlan.getId(uri);
                return builder.table("recommendation_plans")
                        .where("_id=?", id);
            }
            case TRAINING_PLANS: {
                return builder.table("training_plans");
            }
            case TRAINING_PLANS_ID: {
                final String id = TrainingPlan.getId(uri);
                return builder.table("training_plans")
                        .where("_id=?", id);
            }

            case RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS:
            {
                // The join text serves as the table expression, so queries on this code can read
                // columns from both tables.
                return builder.table("recommendation_plans JOIN activity_levels ON " +
                        "recommendation_plans.activity_level_id = activity_levels._id");
            }
            case RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS_ID:
            {
                // For the join, "_id" is qualified with recommendation_plans because both tables
                // in the clause have an _id column.
                final String id = RecommendationPlanJoinActivityLevel.getId(uri);
                return builder.table("recommendation_plans JOIN activity_levels ON " +
                        "recommendation_plans.activity_level_id = activity_levels._id")
                        .where("recommendation_plans._id=?", id);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Build an advanced {@link me.dorrorix.util.SelectionBuilder} based on the requested
     * {@link android.net.Uri}.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            default: {
                // The switch has only a default branch, so every code gets the same selection that
                // update and delete use.
                return buildSimpleSelection(uri);
            }
        }
    }
}
