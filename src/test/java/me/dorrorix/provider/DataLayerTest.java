/*
 * Exercises the two content providers and the model and domain classes over ActivityDatabase and
 * DorrorixDatabase. Each test writes rows through the ContentResolver or the
 * FrequentMethodsProvider helpers, then reads them back through a raw query, a Model subclass or a
 * domain object. The tests cover daily-summary upkeep, journal entries for deleted synced rows,
 * GROUP BY and HAVING reaching the query, getters on empty results, row URIs returned by inserts,
 * and updates that insert. The @After step closes both database helpers after every test.
 */
package me.dorrorix.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.dorrorix.domainobject.PhysicalAttribute;
import me.dorrorix.domainobject.User;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.models.ChallengeUser;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.Journal;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.TimeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer through the two providers as the manifest registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The Robolectric application, whose resolver routes each URI to the provider registered for
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    @After
    public void closeDatabases() {
        // The helpers are static singletons; the next test gets a fresh application and files.
        DorrorixDatabase.getInstance(context).close();
        // Both are closed because a test may have opened either one.
        ActivityDatabase.getInstance(context).close();
    }

    /**
     * Returns the new row's URI, which tests then use for updates, id parsing or ignore.
     */
    private Uri insertFriendship(int userId, int friendId, int stateId, String name) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("friend_id", friendId);
        values.put("state_id", stateId);
        values.put("friend_name", name);
        return cr.insert(Friendship.CONTENT_URI, values);
    }

    @Test
    public void reportIsReadBackWithItsGpsLocations() {
        ActivityReport report = new ActivityReport(context);
        for (int i = 0; i < 4; i++) {
            ActivityLocation location = new ActivityLocation("gps");
            location.setLatitude(50 + i * 0.001);
            location.setLongitude(14.4);
            // One minute between fixes, so the fourth fix has latitude 50 + 3 × 0.001 = 50.003, as
            // checked below.
            location.setTime(report.getDateStart() + i * 60000L);
            report.addLocationToTrace(location);
        }
        report.saveObjectWithSiblings(cr);

        ActivityReport loaded = new ActivityReport(context);
        // Reads the report and its locations back by the id given when it was saved.
        loaded.loadObjectWithSiblings(cr, report.getActivityId());
        assertEquals(4, loaded.getLocations().size());
        assertEquals(50.003, loaded.getLocations().get(3).getLatitude(), 1e-9);
    }

    @Test
    public void reportAndRecommendationKeepOneDailySummaryRow() {
        // The report at one hour and the recommendation at one minute past this day's start both
        // fall on it, so they share one summary row.
        long day = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
        ContentValues report = new ContentValues();
        report.put("activity_type_id", 1);
        report.put("device_id", 1);
        report.put("date_start", day + 3600000L);
        report.put("score", 30);
        Uri reportUri = cr.insert(ActivityContract.Reports.CONTENT_URI, report);
        ContentValues recommendation = new ContentValues();
        recommendation.put("date_start", day + 60000L);
        recommendation.put("score", 100);
        cr.insert(Recommendation.CONTENT_URI, recommendation);
        // Raises the score from 30 to 45; the summary must then show 45, neither the old 30 nor a
        // sum of 75.
        report.put("score", 45);
        cr.update(ActivityContract.Reports.CONTENT_URI, report, "_id = ?",
                new String[] { ActivityContract.Reports.getReportId(reportUri) });

        Cursor c = cr.query(DailySummary.CONTENT_URI, new String[] { "points", "recommended" },
                "date = ?", new String[] { String.valueOf(day) }, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(45, c.getInt(0));
        assertEquals(100, c.getInt(1));
        c.close();
    }

    @Test
    public void profileDataIsLoadedBackAsDomainObjects() {
        // Height and weight go through separately generated update values, and both are read back
        // by PhysicalAttribute.
        FrequentMethodsProvider.savePhysicalAttributesToDb(cr,
                FrequentMethodsProvider.generateHeightUpdateValues(cr, 181.5));
        FrequentMethodsProvider.savePhysicalAttributesToDb(cr,
                FrequentMethodsProvider.generateWeightUpdateValues(cr, 72.5));
        // Gender code 1 is read back as "female" by User.
        FrequentMethodsProvider.saveGenderToDb(cr, 1);
        FrequentMethodsProvider.saveDateOfBirthToDb(cr, new Date(315532800000L));

        PhysicalAttribute attribute = new PhysicalAttribute();
        attribute.loadObject(cr);
        assertEquals(181.5, attribute.getHeight(), 1e-9);
        assertEquals(72.5, attribute.getWeight(), 1e-9);
        User user = new User();
        user.loadObject(cr);
        assertEquals("female", user.getGender());
        assertEquals(315532800000L, user.getDateOfBirth().getTime());
    }

    @Test
    public void deletingASyncedRowWritesAJournalEntry() {
        // The row is then given sync_id 77. Deleting it must leave one journal entry naming the
        // friendships table and that id.
        Uri uri = insertFriendship(5, 9, 1, "Ann");
        ContentValues synced = new ContentValues();
        synced.put("sync_id", 77);
        cr.update(uri, synced, null, null);

        // As FriendsActivity unfriends
        Friendship friendship = new Friendship();
        // Matches the row above through friend_id 9.
        friendship.setSelection("user_id = 9 OR friend_id = 9");
        friendship.delete(context);

        Journal journal = new Journal();
        journal.query(context);
        assertEquals(1, journal.getCount());
        assertEquals("friendships", journal.getString("table_name"));
        assertEquals(77, journal.getInt("sync_id"));
        journal.close();
    }

    @Test
    public void groupByAndHavingReachTheQuery() {
        // The pairs are grouped as follows. Pair 5/9 has states 0 and 0, so its maximum is 0 and
        // it is kept. Pair 5/6 has states 0 and 1, so its maximum is 1 and it is dropped. Pair 5/7
        // has state 0 and is kept. That gives two groups.
        insertFriendship(9, 5, 0, "Ann");
        insertFriendship(5, 9, 0, "Ann");
        insertFriendship(6, 5, 0, "Bob");
        insertFriendship(5, 6, 1, "Bob");
        insertFriendship(7, 5, 0, "Cid");

        // The open requests of user 5, grouped by pair as FriendsActivity counts them
        Friendship friendship = new Friendship();
        // MIN and MAX of the two ids make 9→5 and 5→9 the same group.
        friendship.setGroupBy(new String[] { "MIN(user_id, friend_id)", "MAX(user_id, friend_id)" });
        // Refers to the alias defined in the projection passed to query below.
        friendship.setHaving("max_state_id = 0");
        friendship.query(cr, new String[] { "MAX(state_id) AS max_state_id" }, null);
        assertEquals(2, friendship.getCount());
        friendship.close();
    }

    @Test
    public void groupedQueryWithoutHavingKeepsItsFirstRow() {
        ContentValues values = new ContentValues();
        values.put("date", TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis()));
        values.put("user_id", 3);
        values.put("points", 50);
        values.put("recommended", 100);
        // Two users share the same day with recommended 100; the fulfilment map must come back
        // with 50 for user 3 and 150 for user 4.
        cr.insert(DailySummary.CONTENT_URI, values);
        values.put("user_id", 4);
        values.put("points", 150);
        cr.insert(DailySummary.CONTENT_URI, values);

        Map<Integer, Integer> fulfilment = new HashMap<Integer, Integer>();
        DailySummary.reloadPlanFulfilment(7, 0, fulfilment, context);
        assertEquals(Integer.valueOf(50), fulfilment.get(3));
        assertEquals(Integer.valueOf(150), fulfilment.get(4));
    }

    @Test
    public void gettersReadTheFirstRowOrNothing() {
        Uri uri = insertFriendship(9, 5, 0, "Ann");

        Friendship request = new Friendship();
        // The id is parsed from the last segment of the inserted row's URI, so the query reads
        // only that row.
        request.setId(Integer.parseInt(Friendship.getId(uri)));
        request.query(cr, new String[] { "friend_name" }, null);
        assertEquals("Ann", request.getString("friend_name"));
        request.close();

        me.dorrorix.provider.models.User user = new me.dorrorix.provider.models.User();
        // No user has this sync id, so the getters below must return "" and 0 for an empty result.
        user.setSelection("sync_id = 42");
        user.query(context);
        assertEquals("", user.getFullName());
        assertEquals(0, user.getInt("sync_id"));
        user.close();
    }

    @Test(expected = Model.NullCursorException.class)
    public void modelWithoutCursorCannotBeUploaded() throws Exception {
        // A model never queried has no cursor, so building its JSON throws.
        new DailySummary().toJSONObject();
    }

    @Test
    public void selectionStaysInsideTheProviderParentheses() {
        // ProviderDataGateway closes the provider's parenthesis to reach the last recommendation
        ContentValues values = new ContentValues();
        values.put("date_start", 1000L);
        values.put("score", 10);
        // A second recommendation with a later date_start follows; the domain object must load
        // that later one, giving 20 and 2000.
        cr.insert(Recommendation.CONTENT_URI, values);
        values.put("date_start", 2000L);
        values.put("score", 20);
        cr.insert(Recommendation.CONTENT_URI, values);

        me.dorrorix.domainobject.Recommendation last = new me.dorrorix.domainobject.Recommendation();
        last.loadObject(cr);
        assertEquals(20, last.getScore());
        assertEquals(2000L, last.getDateStart().getTime());
    }

    @Test
    public void insertsReturnTheirOwnRowUri() {
        ContentValues values = new ContentValues();
        values.put("user_id", 3);
        // Querying the URI returned by insert finds exactly the inserted row.
        Cursor c = cr.query(cr.insert(ChallengeUser.CONTENT_URI, values),
                new String[] { "user_id" }, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        values = new ContentValues();
        values.put("table_name", "reports");
        // The same holds for the journal table in the activity provider.
        c = cr.query(cr.insert(ActivityContract.Journal.CONTENT_URI, values),
                new String[] { "table_name" }, null, null, null);
        c.moveToFirst();
        assertEquals("reports", c.getString(0));
        c.close();
    }

    @Test
    public void anUpdateThatMatchesNoRowInsertsAndCountsIt() {
        // The profile writes its gender to user row 1, which is missing here.
        cr.delete(me.dorrorix.provider.models.User.CONTENT_URI, null, null);
        FrequentMethodsProvider.saveGenderToDb(cr, 1);
        assertEquals("female", FrequentMethodsProvider.loadGenderFromDb(cr));
        Cursor c = cr.query(me.dorrorix.provider.models.User.buildUri("1"), new String[] { "gender" }, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        ContentValues values = new ContentValues();
        values.put("table_name", "reports");
        // No journal row has _id 77, yet the update reports 1 row, counting the row it inserts.
        assertEquals(1, cr.update(ActivityContract.Journal.CONTENT_URI, values, "_id=?", new String[] { "77" }));
    }
}
