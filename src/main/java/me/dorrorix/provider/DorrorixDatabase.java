/*
 * Builds and migrates the app's SQLite schema. onCreate writes all eleven tables of the current
 * layout, sets up the sync journal and triggers, and inserts seed rows. onUpgrade applies
 * threshold blocks keyed on the file's old version and finishes by recreating the same triggers.
 * Both paths hand SYNCED_TABLES to SyncSchema, and callers share one helper through getInstance. A
 * schema change must go into onCreate and into a new onUpgrade block alike, because fresh installs
 * and existing files each take only one of the two paths.
 */
package me.dorrorix.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.sync.SyncSchema;
import me.dorrorix.util.ActivityLevelHelper;
import me.dorrorix.util.TimeHelper;

/**
 * Opens dorrorix.db as a process-wide singleton, creates the schema with seed rows, and brings older
 * files up to DATABASE_VERSION step by step.
 */
public class DorrorixDatabase extends SQLiteOpenHelper {

    /**
     * Table-name constants for every table this helper manages; extending ActivityContract.Tables
     * makes that contract's names reachable through the same type.
     */
    public interface Tables extends ActivityContract.Tables {
        String PHYSICAL_ATTRIBUTES = "physical_attributes";
        String USERS = "users";
        String AVATARS = "avatars";
        String RECOMMENDATIONS = "recommendations";
        String CHALLENGES = "challenges";
        String CHALLENGE_USERS = "challenge_users";
        String FRIENDSHIPS = "friendships";
        String DAILY_SUMMARIES = "daily_summaries";
        String ACTIVITY_LEVELS = "activity_levels";
        String TRAINING_PLANS = "training_plans";
        String RECOMMENDATION_PLANS = "recommendation_plans";
        /**
         * A FROM-clause expression, not a real table: it joins each recommendation plan to the
         * activity level named by its activity_level_id, so a query built on it reads plan and
         * level columns in one row. Plans whose activity_level_id matches no level drop out, as
         * with any inner join.
         */
        String RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS = "recommendation_plans "
                + "JOIN activity_levels ON recommendation_plans.activity_level_id = activity_levels._id";

    }

    /**
     * Log tag; used only for the onUpgrade trace below.
     */
    private static final String TAG = "ActivityDatabase";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, an older one gets onUpgrade with its old number. Raising it needs a matching
     * "oldVersion < N" block in onUpgrade as well as the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 26;

    public static final String DATABASE_NAME = "dorrorix.db";

    /**
     * Shared helper handed out by getInstance; close resets it to null so the next getInstance
     * builds a new one.
     */
    private static DorrorixDatabase _instance = null;

    /**
     * Tables passed to SyncSchema.createUpdateTriggers on create and again after every upgrade. A
     * table added here must exist in both paths before those calls run.
     */
    public static String[] SYNCED_TABLES = new String[] {
            Tables.PHYSICAL_ATTRIBUTES,
            Tables.USERS,
            Tables.AVATARS,
            Tables.RECOMMENDATIONS,
            Tables.CHALLENGES,
            Tables.CHALLENGE_USERS,
            Tables.FRIENDSHIPS,
            Tables.DAILY_SUMMARIES,
            Tables.RECOMMENDATION_PLANS,
            Tables.TRAINING_PLANS,
            Tables.ACTIVITY_LEVELS
    };

    /**
     * Lazily builds the helper under the class lock, so concurrent first callers still get one
     * instance. Only the first caller's Context is used; later contexts are ignored until close
     * clears the instance.
     */
    public static synchronized DorrorixDatabase getInstance(Context c) {
        if (_instance == null) {
            _instance = new DorrorixDatabase(c);
        }
        return _instance;
    }

    /**
     * Closes the underlying database and then drops the shared reference, so the next getInstance
     * call opens dorrorix.db afresh instead of returning the closed helper.
     */
    @Override
    public void close() {
        super.close();
        _instance = null;
    }

    /**
     * Private so that instances come only from getInstance; the null factory argument selects the
     * default cursor factory.
     */
    private DorrorixDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLite keeps foreign_keys per connection and starts with it off, so it is set on every open.
     * Only after this runs are the FOREIGN KEY clauses on activity_levels and recommendation_plans
     * enforced. The helper calls onOpen after onCreate and onUpgrade, so the seed inserts in those
     * methods run without enforcement.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    /**
     * Runs once for a file that has no schema yet. Tables come first, then the sync journal and
     * all triggers, then seed rows, so every seed insert already fires the recommendation
     * triggers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Avatar appearance per user as integer columns. Like every table here, it carries
        // sync_state and sync_id, both defaulting to 0.
        db.execSQL("CREATE TABLE " + Tables.AVATARS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER,"
                + "sex INTEGER,"
                + "background INTEGER,"
                + "skin INTEGER,"
                + "skin_acc INTEGER,"
                + "clothes INTEGER,"
                + "hair INTEGER,"
                + "hair_acc INTEGER,"
                + "eyes INTEGER,"
                + "eyes_acc INTEGER,"
                + "mouth INTEGER,"
                + "nose INTEGER,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        // Height and weight samples with a timestamp; a fresh install writes no seed row here.
        db.execSQL("CREATE TABLE " + Tables.PHYSICAL_ATTRIBUTES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "height DOUBLE,"
                + "weight DOUBLE,"
                + "timestamp BIGINT,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.USERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "email TEXT,"
                + "username TEXT,"
                + "firstname TEXT,"
                + "lastname TEXT,"
                + "gender TEXT,"
                + "date_of_birth INTEGER,"
                + "facebook_id INTEGER,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.RECOMMENDATIONS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activity_type_id INTEGER,"
                + "date_start BIGINT,"
                + "date_end BIGINT,"
                + "score INTEGER,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        // Created before training_plans although it references it. SQLite accepts a FOREIGN KEY to
        // a table that does not exist yet and checks the link only when rows change.
        db.execSQL("CREATE TABLE " + Tables.ACTIVITY_LEVELS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "training_plan_id INTEGER,"
                + "score INTEGER,"
                + "level INTEGER,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0,"
                + "FOREIGN KEY(training_plan_id) REFERENCES "
                + Tables.TRAINING_PLANS + "(_id) "
                + ")");

        db.execSQL("CREATE TABLE " + Tables.TRAINING_PLANS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "description TEXT,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        // date_end defaults to 0, which the set_recommendation_plan_date_end trigger treats as
        // still open: the next insert stamps its own date_start there.
        db.execSQL("CREATE TABLE " + Tables.RECOMMENDATION_PLANS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activity_level_id INTEGER,"
                + "date_start BIGINT,"
                + "date_end BIGINT DEFAULT 0,"
                + "score INTEGER,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0,"
                + "FOREIGN KEY(activity_level_id) REFERENCES "
                + Tables.ACTIVITY_LEVELS + "(_id) "
                + ")");

        db.execSQL("CREATE TABLE " + Tables.CHALLENGES+ " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "category INTEGER,"
                + "status INTEGER,"
                + "progress INTEGER,"
                + "duration INTEGER,"
                + "started_at BIGINT,"
                + "value DOUBLE,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.CHALLENGE_USERS+ " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER,"
                + "challenge_id INTEGER,"
                + "status INTEGER,"
                + "progress INTEGER,"
                + "value DOUBLE,"
                + "started_at BIGINT,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.FRIENDSHIPS+ " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER,"
                + "friend_id INTEGER,"
                + "state_id INTEGER,"
                + "friend_facebook_id INTEGER,"
                + "friend_name TEXT,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        // date is the only NOT NULL column besides the sync pair, and the three counters default
        // to 0, so a row can be inserted with just a date.
        db.execSQL("CREATE TABLE " + Tables.DAILY_SUMMARIES+ " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER,"
                + "date INTEGER NOT NULL,"
                + "time_active INTEGER DEFAULT 0,"
                + "points INTEGER DEFAULT 0,"
                + "recommended INTEGER DEFAULT 0,"
                + "sync_state INTEGER NOT NULL DEFAULT "
                + "0,"
                + "sync_id INTEGER NOT NULL DEFAULT "
                + "0"
                + ")");

        // Order matters: journal, then triggers, then seeds. The seed plan inserted later meets an
        // empty recommendation_plans table, so the delete and update triggers change nothing for
        // it.
        SyncSchema.createJournal(db);
        SyncSchema.createUpdateTriggers(db, SYNCED_TABLES);
        createRecommendationInsertTriggers(db);

        // initial data
        db.execSQL("INSERT INTO " + Tables.USERS + " (gender"
                + ", date_of_birth) VALUES (" + "'',"
                + "'0'" + ")");
        // user_id 1 points at the user row inserted just above, which gets _id 1 as the first
        // AUTOINCREMENT row of the fresh users table. Column and value lists pair up by position,
        // so background takes 111214, eyes_acc 111113 and sex 1; keep both lists aligned when
        // adding a column.
        db.execSQL("INSERT INTO " + Tables.AVATARS
                + " (user_id"
                + ",background"
                + ",clothes"
                + ",eyes"
                + ",eyes_acc"
                + ",hair"
                + ",hair_acc"
                + ",mouth"
                + ",nose"
                + ",sex"
                + ",skin"
                + ",skin_acc)"
                + " VALUES (" + 1 + ", "
                + 111214  + ", "
                + 111111 + ", "
                + 111111 + ", "
                + 111113+ ", "
                + 111111 + ", "
                + 111111 + ", "
                + 111111 + ", "
                + 111111 + ", "
                + 1 + ", "
                + 111111 + ", "
                + 111111 + "" +
                " )");

        // Training plans get explicit ids 1 and 2 because the activity-level seeds below refer to
        // them by number. Both rows are stored with sync_state 2 and a sync_id equal to their _id.
        db.execSQL("INSERT INTO " + Tables.TRAINING_PLANS
                + " (_id, "
                + "name, "
                + "description, "
                + "sync_state, "
                + "sync_id) "
                + "VALUES ("
                + 1 + ", "
                + "'walking_name', "
                + "'walking_desc', "
                + 2 + ", "
                + 1
                +")");

        db.execSQL("INSERT INTO " + Tables.TRAINING_PLANS
                + " (_id, "
                + "name, "
                + "description, "
                + "sync_state, "
                + "sync_id) "
                + "VALUES ("
                + 2 + ", "
                + "'aerobic_name', "
                + "'aerobic_desc', "
                + 2 + ", "
                + 2
                +")");

        // Eleven levels per plan: plan 1 fills _id 1..11 and plan 2 fills _id 12..22, so both
        // loops must use this same count.
        int total_days = 11;

        for(int i = 1; i <= total_days; i++) {
            // Plan-1 scores come from ActivityLevelHelper with plan argument 1. The version-26
            // block in onUpgrade recomputes them with the same call, so the two must stay in step.
            int score = ActivityLevelHelper.getActivityLevelValue(i, 1);
            // _id, level and sync_id all equal i here; for example, i = 5 gives row 5 at level 5
            // of plan 1.
            db.execSQL("INSERT INTO " + Tables.ACTIVITY_LEVELS
                    + " (training_plan_id, "
                    + "_id, "
                    + "score, "
                    + "level, "
                    + "sync_state, "
                    + "sync_id) "
                    + "VALUES ("
                    + 1 + ", "
                    + i + ", "
                    + score+ ", "
                    + i + ", "
                    + 2 + ", "
                    + i + "" +
                    ")");
        }

        // Plan-2 scores rise linearly as score = 235 + 15·i, so level 1 scores 250 and level 11
        // scores 400.
        int start = 235;

        for(int i = 1; i <= total_days; i++) {
            int score = start + ((i * 15));
            // Ids are offset by 11 so they follow plan 1's rows, while level restarts at 1; for
            // example, i = 1 gives _id 12, level 1 and score 250.
            db.execSQL("INSERT INTO " + Tables.ACTIVITY_LEVELS
                    + " (training_plan_id, "
                    + "_id, "
                    + "score, "
                    + "level, "
                    + "sync_state, "
                    + "sync_id) "
                    + "VALUES ("
                    + 2 + ", "
                    + (i + 11) + ", "
                    + score + ", "
                    + i + ", "
                    + 2 + ", "
                    + (i + 11) + ""
                    + ")");
        }

        // The starting recommendation plan, _id 1, points at activity level 5, which is plan 1's
        // level 5 from the first loop. Its date_end keeps the default 0, so it stays open until a
        // later plan is inserted.
        long currentTime = TimeHelper.currentTimeMillis();
        db.execSQL("INSERT INTO " + Tables.RECOMMENDATION_PLANS
                + " (_id, "
                + "activity_level_id, "
                + "date_start"
                + ") "
                + "VALUES ("
                + 1 + ", "
                + 5 + ", "
                + currentTime
                +")");

    }

    /**
     * Installs three BEFORE INSERT triggers on the recommendation tables. IF NOT EXISTS makes the
     * repeat calls from onUpgrade harmless, but it also means an installed trigger is never
     * replaced, so changing a body here requires dropping the old trigger first.
     */
    private void createRecommendationInsertTriggers(SQLiteDatabase db) {
        // Removes the seeded plan _id 1 when a newly inserted plan starts earlier than it. For
        // example, with a seed start of 1000, an insert at 900 deletes row 1, while an insert at
        // 1000 or later keeps it.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS remove_generated_recommendation_plan" +
                " BEFORE INSERT ON " +Tables.RECOMMENDATION_PLANS+
                " BEGIN DELETE FROM " + Tables.RECOMMENDATION_PLANS +
                " WHERE _id = 1 " +
                " AND date_start > new.date_start; END");

        // Any recommendation with the same date_start as the incoming row is deleted first, so two
        // inserts for one start time leave only the newer row.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS remove_generated_recommendation" +
                " BEFORE INSERT ON " + Tables.RECOMMENDATIONS +
                " BEGIN DELETE FROM " + Tables.RECOMMENDATIONS +
                " WHERE date_start = new.date_start" +
                "; END");

        // Closes every plan still marked open (date_end 0) by setting its end to the new plan's
        // start. For example, an open plan from 1000 and a new plan at 2000 give the old plan
        // date_end 2000, while the new row keeps 0 and becomes the open one.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS set_recommendation_plan_date_end" +
                " BEFORE INSERT ON " + Tables.RECOMMENDATION_PLANS +
                " BEGIN UPDATE " + Tables.RECOMMENDATION_PLANS +
                " SET date_end = new.date_start" +
                " WHERE date_end = 0; END");
    }



    /**
     * Called for files stored at an older version; newVersion is only logged. Each block tests
     * oldVersion alone, so a file from any version runs every later block in order. Versions 9,
     * 12, 13 and 25 have no block of their own.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // cumulative upgrades
        if (oldVersion < 4) {
            // IF NOT EXISTS lets this run whether or not the older file already had the table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.PHYSICAL_ATTRIBUTES + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "height DOUBLE,"
                    + "weight DOUBLE,"
                    + "timestamp BIGINT,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");

            // The version-2 seed row needs physical_attributes, so it goes in once the table exists.
            if (oldVersion < 2) {
                db.execSQL("INSERT INTO " + Tables.PHYSICAL_ATTRIBUTES + " (" +
                        "height, "
                        + "timestamp) VALUES (" + "'175',"
                        + "'0'" + ")");
            }

            // Created with only gender and date_of_birth. Email, username, firstname, lastname and
            // facebook_id come from the version-16 and version-17 blocks, which every file taking
            // this path also runs.
            db.execSQL("CREATE TABLE " + Tables.USERS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "gender TEXT,"
                    + "date_of_birth INTEGER,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");

            // This upgrade seed sets gender 'm', where onCreate stores an empty string.
            db.execSQL("INSERT INTO " + Tables.USERS + " (gender"
                    + ", date_of_birth) VALUES (" + "'m',"
                    + "'0'" + ")");
        }


        if (oldVersion < 5) {
            // Created under its final name, avatars, with the sync columns already in place, so
            // the later rename and column additions are limited to files that had the table
            // before.
            db.execSQL("CREATE TABLE " + Tables.AVATARS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id INTEGER,"
                    + "sex INTEGER,"
                    + "background INTEGER,"
                    + "skin INTEGER,"
                    + "skin_acc INTEGER,"
                    + "clothes INTEGER,"
                    + "hair INTEGER,"
                    + "hair_acc INTEGER,"
                    + "eyes INTEGER,"
                    + "eyes_acc INTEGER,"
                    + "mouth INTEGER,"
                    + "nose INTEGER,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");
        }

        // IF EXISTS keeps these drops silent for files that never had the tables; none of these
        // names is used elsewhere in this class.
        if (oldVersion < 6) {
            db.execSQL("DROP TABLE IF EXISTS reports");
            db.execSQL("DROP TABLE IF EXISTS activity_types");
            db.execSQL("DROP TABLE IF EXISTS gps_logs");
        }

        if (oldVersion < 7) {
            db.execSQL("DROP TABLE IF EXISTS recommendation");
            // Files older than 7 lose any singular recommendation table and start with an empty
            // recommendations table.
            db.execSQL("CREATE TABLE " + Tables.RECOMMENDATIONS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "activity_type_id INTEGER,"
                    + "date_start BIGINT,"
                    + "date_end BIGINT,"
                    + "score INTEGER,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");
        }

        // Files at versions 5 to 7 still hold the table under the name avatar; files below 5 got
        // avatars directly from the version-5 block.
        if (oldVersion < 8) {
            if (oldVersion >= 5) {
                db.execSQL("ALTER TABLE avatar RENAME TO " + Tables.AVATARS);
            }
            // Only a file at exactly version 7 still has a singular recommendation table, because
            // the version-7 block dropped it for every older file.
            if (oldVersion == 7) {
                db.execSQL("ALTER TABLE recommendation RENAME TO " + Tables.RECOMMENDATIONS);
            }
        }

        if (oldVersion < 10) {
            // Uses the same oldVersion >= 5 test as the rename. Files below 5 already have these
            // columns from the version-5 block, and SQLite rejects adding a column name twice.
            if (oldVersion >= 5) {
                db.execSQL("ALTER TABLE " + Tables.AVATARS + " ADD "
                        + "sync_state INTEGER NOT NULL DEFAULT "
                        + "0");

                db.execSQL("ALTER TABLE " + Tables.AVATARS + " ADD "
                        + "sync_id INTEGER NOT NULL DEFAULT "
                        + "0");
            }
        }

        if (oldVersion < 11) {
            // Sync journal for files that predate it; onCreate builds the same journal.
            SyncSchema.createJournal(db);
        }

        // Challenges and, at version 15, challenge_users are created with their full column sets,
        // identical to onCreate.
        if (oldVersion < 14) {
            db.execSQL("CREATE TABLE " + Tables.CHALLENGES + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT,"
                    + "category INTEGER,"
                    + "status INTEGER,"
                    + "progress INTEGER,"
                    + "duration INTEGER,"
                    + "started_at BIGINT,"
                    + "value DOUBLE,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");
        }

        if (oldVersion < 15) {
            db.execSQL("CREATE TABLE " + Tables.CHALLENGE_USERS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id INTEGER,"
                    + "challenge_id INTEGER,"
                    + "status INTEGER,"
                    + "progress INTEGER,"
                    + "value DOUBLE,"
                    + "started_at BIGINT,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");
        }

        // SQLite's ADD takes one column per statement, hence four ALTERs; existing rows get NULL
        // in the new columns.
        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD "
                    + "email TEXT");

            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD "
                    + "username TEXT");

            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD "
                    + "firstname TEXT");

            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD "
                    + "lastname TEXT");
        }

        if (oldVersion < 17) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD "
                    + "facebook_id INTEGER");
        }

        // Created without friend_facebook_id and friend_name; the version-21 block adds them,
        // giving the same columns as onCreate.
        if (oldVersion < 18) {
            db.execSQL("CREATE TABLE " + Tables.FRIENDSHIPS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id INTEGER,"
                    + "friend_id INTEGER,"
                    + "state_id INTEGER,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");

        }

        // Created without user_id; the version-20 block adds it right after.
        if (oldVersion < 19) {
            db.execSQL("CREATE TABLE " + Tables.DAILY_SUMMARIES + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "date INTEGER NOT NULL,"
                    + "time_active INTEGER DEFAULT 0,"
                    + "points INTEGER DEFAULT 0,"
                    + "recommended INTEGER DEFAULT 0,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");
        }

        if (oldVersion < 20) {
            db.execSQL("ALTER TABLE " + Tables.DAILY_SUMMARIES + " ADD "
                    + "user_id INTEGER");
        }

        if (oldVersion < 21) {
            db.execSQL("ALTER TABLE " + Tables.FRIENDSHIPS + " ADD "
                    + "friend_facebook_id INTEGER");
            db.execSQL("ALTER TABLE " + Tables.FRIENDSHIPS + " ADD "
                    + "friend_name TEXT");
        }

        // IF EXISTS keeps this drop silent on files that never had the table.
        if (oldVersion < 22) {
            db.execSQL("DROP TABLE IF EXISTS workout_reports");
        }

        // Same definitions as onCreate, including the forward reference from activity_levels to
        // training_plans.
        if (oldVersion < 23) {
            db.execSQL("CREATE TABLE " + Tables.ACTIVITY_LEVELS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "training_plan_id INTEGER,"
                    + "score INTEGER,"
                    + "level INTEGER,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "FOREIGN KEY(training_plan_id) REFERENCES "
                    + Tables.TRAINING_PLANS + "(_id) "
                    + ")");

            db.execSQL("CREATE TABLE " + Tables.TRAINING_PLANS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT,"
                    + "description TEXT,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0"
                    + ")");

            db.execSQL("CREATE TABLE " + Tables.RECOMMENDATION_PLANS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "activity_level_id INTEGER,"
                    + "date_start BIGINT,"
                    + "date_end BIGINT DEFAULT 0,"
                    + "score INTEGER,"
                    + "sync_state INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "sync_id INTEGER NOT NULL DEFAULT "
                    + "0,"
                    + "FOREIGN KEY(activity_level_id) REFERENCES "
                    + Tables.ACTIVITY_LEVELS + "(_id) "
                    + ")");
        }

        // seed default data where it is missing
        if (oldVersion < 24) {
            // Seeds only what is missing, judged by row counts. One cursor variable is reused, so
            // each cursor is closed before the next query replaces it.
            Cursor query_row;
            query_row = db.query(Tables.TRAINING_PLANS, new String[] { "_id" },
                    "_id = 1", null, null, null, null);
            // Plan 1 is inserted only if no row has _id 1; an existing row with that id is left
            // untouched. Plan 2 is checked the same way below.
            if (query_row != null && query_row.getCount() == 0) {
                db.execSQL("INSERT INTO " + Tables.TRAINING_PLANS
                        + " (_id, "
                        + "name, "
                        + "description, "
                        + "sync_state, "
                        + "sync_id) "
                        + "VALUES ("
                        + 1 + ", "
                        + "'walking_name', "
                        + "'walking_desc', "
                        + 2 + ", "
                        + 1
                        + ")");
            }
            if (query_row != null) {
                query_row.close();
            }
            query_row = db.query(Tables.TRAINING_PLANS, new String[] { "_id" },
                    "_id = 2", null, null, null, null);
            if (query_row != null && query_row.getCount() == 0) {
                db.execSQL("INSERT INTO " + Tables.TRAINING_PLANS
                        + " (_id, "
                        + "name, "
                        + "description, "
                        + "sync_state, "
                        + "sync_id) "
                        + "VALUES ("
                        + 2 + ", "
                        + "'aerobic_name', "
                        + "'aerobic_desc', "
                        + 2 + ", "
                        + 2
                        + ")");
            }

            if (query_row != null) {
                query_row.close();
            }

            query_row = db.query(Tables.ACTIVITY_LEVELS, new String[] { "_id" },
                    null, null, null, null, null);

            // Levels are seeded only into an empty table: if any level row exists, none of the 22
            // seed rows is added.
            if (query_row != null && query_row.getCount() == 0) {
                int total_days = 11;
                for(int i = 1; i <= total_days; i++) {
                    // Same ids, levels and scores as the loops in onCreate: plan 1 at _id 1..11,
                    // and plan 2 at _id 12..22 with score 235 + 15·i.
                    int score = ActivityLevelHelper.getActivityLevelValue(i, 1);
                    db.execSQL("INSERT INTO " + Tables.ACTIVITY_LEVELS
                            + " (training_plan_id, "
                            + "_id, "
                            + "score, "
                            + "level, "
                            + "sync_state, "
                            + "sync_id) "
                            + "VALUES ("
                            + 1 + ", "
                            + i + ", "
                            + score+ ", "
                            + i + ", "
                            + 2 + ", "
                            + i + ""
                            + ")");
                }

                int start = 235;

                for(int i = 1; i <= total_days; i++) {
                    int score = start + ((i * 15));
                    db.execSQL("INSERT INTO " + Tables.ACTIVITY_LEVELS
                            + " (training_plan_id, "
                            + "_id, "
                            + "score, "
                            + "level, "
                            + "sync_state, "
                            + "sync_id) "
                            + "VALUES ("
                            + 2 + ", "
                            + (i + 11) + ", "
                            + score + ", "
                            + i + ", "
                            + 2 + ", "
                            + (i + 11) + ""
                            + ")");
                }
            }
            if (query_row != null) {
                query_row.close();
            }

            query_row = db.query(Tables.RECOMMENDATION_PLANS, new String[] { "_id" },
                    null, null, null, null, null);

            // Seeds the open plan at level 5 only when the table holds no plan at all; its
            // date_end stays 0.
            if (query_row != null && query_row.getCount() == 0) {
                long currentTime = TimeHelper.currentTimeMillis();
                db.execSQL("INSERT INTO " + Tables.RECOMMENDATION_PLANS
                        + " (_id, "
                        + "activity_level_id, "
                        + "date_start"
                        + ") "
                        + "VALUES ("
                        + 1 + ", "
                        + 5 + ", "
                        + currentTime
                        +")");
            }
            if (query_row != null) {
                query_row.close();
            }

        }

        // Rewrites plan-1 scores for levels 1 to 11 with the helper's values, matching what
        // onCreate seeds. Rows are found by level and training_plan_id, not by _id, and plan-2
        // rows keep their scores. A level with no matching row is passed over, because an UPDATE
        // that matches nothing changes nothing.
        if (oldVersion < 26){
            int total_days = 11;

            for(int i = 1; i <= total_days; i++) {
                int score = ActivityLevelHelper.getActivityLevelValue(i, 1);
                db.execSQL("UPDATE " + Tables.ACTIVITY_LEVELS
                        + " SET score = " + score
                        + " WHERE (level = " + i
                        + " AND training_plan_id = 1" + ")");
            }

        }


        // triggers are recreated on every upgrade
        SyncSchema.createUpdateTriggers(db, SYNCED_TABLES);
        // Runs for every upgrade, so files from any version end with the same trigger names as a
        // fresh install; triggers already present stay as they are because of IF NOT EXISTS.
        createRecommendationInsertTriggers(db);
    }

}
