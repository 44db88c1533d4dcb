/*
 * Defines the content authority, base URI and MIME-type prefixes for the app's content provider.
 * It also groups column-name string constants into one interface per kind of record. Because
 * interface fields are implicitly public static final, code can refer to a column as, say,
 * UsersColumns.EMAIL, or implement the interface to use the bare names.
 */
package me.dorrorix.provider;

import android.net.Uri;

/**
 * Constants to be used with the dorrorixProvider and its support classes.
 * Keep everything lowercase.
 */
public class DorrorixContract {

	/* 
	 * BASE_CONTENT_URI = content://me.dorrorix.provider
	 */
	public static final String CONTENT_AUTHORITY = "me.dorrorix.provider";
	/**
	 * Built during static initialisation. CONTENT_AUTHORITY is a compile-time constant, so its
	 * value is already available.
	 */
	public static final Uri BASE_CONTENT_URI = DorrorixContract.baseContentUri(CONTENT_AUTHORITY);
	
	/**
	 * Prefixes the content scheme to any authority, so the same helper can build a base URI for a
	 * different authority.
	 */
	public static Uri baseContentUri(String contentAuthority) {
		return Uri.parse("content://" + contentAuthority);
	}

	/*
	 * MIME type prefixes
	 */
	public static final String BASE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dorrorix.";
	/**
	 * Following Android's cursor MIME convention, the dir prefix marks results of many rows and
	 * the item prefix a single row. Each ends with a dot so that a type name can be appended.
	 */
	public static final String BASE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dorrorix.";
	
	
	public interface UsersColumns {
		String USERNAME = "username";
		String FIRSTNAME = "firstname";
		String LASTNAME = "lastname";
		String FACEBOOK_ID = "facebook_id";
		String GENDER = "gender";
		String EMAIL = "email";
		String DATE_OF_BIRTH = "date_of_birth";
	}
	
	/**
	 * Shares the SCORE, DATE_START and DATE_END names with RecommendationPlansColumns, so the same
	 * column strings are used across both.
	 */
	public interface RecommendationsColumns {
		
		String ACTIVITY_TYPE_ID = "activity_type_id";
		String SCORE = "score";
		String DATE_START = "date_start";
		String DATE_END = "date_end";
	}
	
	public interface RecommendationPlansColumns {
		
		String SCORE = "score";
		String ACTIVITY_LEVEL_ID = "activity_level_id";
		String DATE_START = "date_start";
		String DATE_END = "date_end";
	}
	
	public interface ActivityLevelsColumns {
		
		String SCORE = "score";
		String LEVEL = "level";
		String TRAINING_PLAN_ID = "training_plan_id";
	}
	
	public interface TrainingPlansColumns {
		
		String NAME = "name";
		String DESCRIPTION = "description";
	}
	
	public interface DailySummariesColumns {
		
		String USER_ID = "user_id";
		String TIME_ACTIVE = "time_active";
		String POINTS = "points";
		String DATE = "date";
		String RECOMMENDED = "recommended";
	}
	
	public interface FriendshipsColumns {
		
		String USER_ID = "user_id";
		String FRIEND_ID = "friend_id";	
		String STATE_ID = "state_id";
		String FRIEND_FACEBOOK_ID = "friend_facebook_id";
		String FRIEND_NAME = "friend_name";
	}
	
	public interface AvatarsColumns {
		String USER_ID = "user_id";
		String SKIN = "skin";
		String SKIN_ACC = "skin_acc";
		String HAIR = "hair";
		String HAIR_ACC = "hair_acc";
		String EYES = "eyes";
		String EYES_ACC = "eyes_acc";
		/**
		 * The constant is named GENDER but maps to the column "sex", while UsersColumns.GENDER
		 * maps to "gender".
		 */
		String GENDER = "sex";
		String NOSE = "nose";
		String MOUTH = "mouth";
		String CLOTHES = "clothes";
		String BACKGROUND = "background";
	}
	
	public interface PhysicalAttributesColumns {
		String HEIGHT = "height";
		String WEIGHT = "weight";
		/**
		 * Has the same string value as TimeColumns.TIMESTAMP, so both constants name one column.
		 */
		String TIMESTAMP = "timestamp";
	}
	
	public interface ChallengesColumns {
		String NAME = "name";
		String CATEGORY = "category";
		String PROGRESS = "progress";
		String DURATION = "duration";
		String STATUS = "status";
		String STARTED_AT = "started_at";
		String VALUE = "value";
	}
	
	public interface ChallengeUsersColumns {
		String CHALLENGE_ID = "challenge_id";
		String USER_ID = "user_id";
		String PROGRESS = "progress";
		String VALUE = "value";
		String STARTED_AT = "started_at";
		String STATUS = "status";
	}
	
	/**
	 * Holds time-related column names shared as constants apart from any single record type.
	 */
	public interface TimeColumns {
		String TIMESTAMP = "timestamp";
		String TIME = "time";
	}
	
}
