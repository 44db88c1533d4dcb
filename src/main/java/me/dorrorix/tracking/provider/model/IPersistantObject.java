package me.dorrorix.tracking.provider.model;

import android.content.ContentResolver;

/**
 * Interface for object that will be persisted, and might need to be retrieved later.
 */
public interface IPersistantObject {
    /**
     * Loads an object from the database given the id of the object (report
     * ID/activity ID/etc..)
     * 
     * @param cr
     *            content resolver
     * @param id
     *            is the object id
     */
    public void loadObject(ContentResolver cr, int id);

    /**
     * Loads the last object from the database
     * 
     * @param cr
     *            content resolver
     */
    public void loadLastObject(ContentResolver cr);

    /**
     * Saves the object and its data to the database
     * 
     * @param cr
     *            content resolver
     */
    public void saveObject(ContentResolver cr);

    /***
     * Updates the database with any change documented in the object, but does
     * not update the db with "background" objects
     * 
     * @param cr
     *            content resolver
     */
    public void updateObject(ContentResolver cr);

    /***
     * Deletes the object from database
     * 
     * @param cr
     *            content resolver
     */
    public void deleteObject(ContentResolver cr);
    
    /**
     * Returns weather this object state is the same as the object stored in the Database
     * @return True if the same as database, otherwise false
     */
    public boolean isInDatabase();

}
