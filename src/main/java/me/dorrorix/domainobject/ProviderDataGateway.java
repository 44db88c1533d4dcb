/*
 * Maps domain objects to content-provider rows. The PersistantObject entry points test the
 * object's exact runtime class and forward to a typed overload, which queries or inserts through
 * the ContentResolver. Loading without an id first asks the provider for the highest _id, then
 * reuses the id-based overload. Saving always inserts a new row rather than updating one.
 */
package me.dorrorix.domainobject;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public class ProviderDataGateway {
	public static void loadObject(PersistantObject dObject, ContentResolver resolver, int id) {

		// Exact class comparison, so a subclass of PhysicalAttribute or User matches neither
		// branch and nothing is loaded.
		if (dObject.getClass() == PhysicalAttribute.class)
			loadObject((PhysicalAttribute) dObject, resolver, id);

		if (dObject.getClass() == User.class)
			loadObject((User) dObject, resolver, id);
	}

	public static void loadObjectWithSiblings(PersistantObject dObject, ContentResolver resolver, int id) {
	}

	public static void loadObject(PersistantObject dObject, ContentResolver resolver) {
		// Recommendation is dispatched only here; the id-based entry point has no branch for it.
		if (dObject.getClass() == PhysicalAttribute.class)
			loadObject((PhysicalAttribute) dObject, resolver);

		if (dObject.getClass() == User.class)
			loadObject((User) dObject, resolver);

		if (dObject.getClass() == Recommendation.class)
			loadObject((Recommendation) dObject, resolver);
	}

	public static void loadObjectWithSiblings(PersistantObject dObject, ContentResolver resolver) {

	}

	public static void saveObject(PersistantObject dObject, ContentResolver resolver) {

		if (dObject.getClass() == PhysicalAttribute.class)
			saveObject((PhysicalAttribute) dObject, resolver);

		if (dObject.getClass() == User.class)
			saveObject((User) dObject, resolver);

	}

	public static void loadObject(PhysicalAttribute dObject, ContentResolver resolver) {
		String[] projection = { "_id" };
		// The LIMIT rides on the sort clause, so descending _id order returns just the newest
		// row's id.
		String orderBy = "_id DESC LIMIT 1";
		Cursor cursor = resolver.query(me.dorrorix.provider.models.PhysicalAttribute.CONTENT_URI, projection, null, null,
				orderBy);

		// look up the latest physical attribute id
		if (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			cursor.close();
			// Reloads the full row through the id overload, which reads height, weight and
			// timestamp by that id.
			loadObject(dObject, resolver, id);
		}
	}

	public static void loadObject(PhysicalAttribute dObject, ContentResolver resolver, int id) {
		// An id of 0 is treated as no row and leaves the object untouched.
		if (id != 0) {
			String[] projection = { "_id", "height", "weight", "timestamp" };
			Cursor cursor = resolver.query(me.dorrorix.provider.models.PhysicalAttribute.buildUri(String.valueOf(id)),
					projection, null, null, null);

			if (cursor.moveToNext()) {
				// Columns are located by name, so their order in the projection does not matter
				// here.
				dObject.setHeight(cursor.getDouble(cursor.getColumnIndex("height")));
				dObject.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
				// The timestamp column holds epoch milliseconds, turned back into a Date.
				dObject.setDate(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))));
			}
			cursor.close();
		}
	}

	public static void saveObject(PhysicalAttribute dObject, ContentResolver resolver) {
		ContentValues cValues = new ContentValues();

		// map attributes to content provider values
		cValues.put("height", dObject.getHeight());
		cValues.put("weight", dObject.getWeight());
		// getDate() must be non-null, or this throws before anything is inserted.
		cValues.put("timestamp", dObject.getDate().getTime());

		resolver.insert(me.dorrorix.provider.models.PhysicalAttribute.CONTENT_URI, cValues);
	}

	public static void loadObject(User dObject, ContentResolver resolver) {
		String[] projection = { "_id" };
		String orderBy = "_id DESC LIMIT 1";
		Cursor cursor = resolver.query(me.dorrorix.provider.models.User.CONTENT_URI, projection, null, null, orderBy);

		// look up the latest user id
		if (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			cursor.close();
			loadObject(dObject, resolver, id);
		}
	}

	public static void loadObject(User dObject, ContentResolver resolver, int id) {
		if (id != 0) {
			String[] projection = { "_id", "gender", "date_of_birth" };
			Cursor cursor = resolver.query(me.dorrorix.provider.models.User.buildUri(String.valueOf(id)), projection,
					null, null, null);

			if (cursor.moveToNext()) {
				dObject.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				dObject.setDateOfBirth(new Date(cursor.getLong(cursor.getColumnIndex("date_of_birth"))));
			}
			cursor.close();
		}
	}

	public static void saveObject(User dObject, ContentResolver resolver) {
		ContentValues cValues = new ContentValues();

		// map attributes to content provider values
		cValues.put("gender", dObject.getGender());
		// getDateOfBirth() must be non-null; only its millisecond value is stored.
		cValues.put("date_of_birth", dObject.getDateOfBirth().getTime());

		resolver.insert(me.dorrorix.provider.models.User.CONTENT_URI, cValues);
	}

	public static void loadObject(Recommendation dObject, ContentResolver resolver) {
		String[] projection = { "_id", "date_start", "date_end", "activity_type_id", "score" };
		// Shaped to close a parenthesised WHERE clause early and append LIMIT/OFFSET, so only the
		// last row of recommendations is read: with 5 rows the offset is 5 - 1 = 4.
		String selection = "1) " + "limit 1 offset ((select count(*) from recommendations) - 1";

		Cursor cursor = resolver.query(me.dorrorix.provider.models.Recommendation.CONTENT_URI, projection, selection,
				null, null);

		if (cursor.moveToNext()) {
			// Columns are read by position, matching the projection order above, so the two must
			// change together.
			dObject.setId(cursor.getInt(0));
			dObject.setDateStart(new Date(cursor.getLong(1)));
			dObject.setDateEnd(new Date(cursor.getLong(2)));
			dObject.setActivityTypeId(cursor.getInt(3));
			dObject.setScore(cursor.getInt(4));
		}
		cursor.close();
	}
}
