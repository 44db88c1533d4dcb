package me.dorrorix.tracking.provider.model;

import android.content.ContentResolver;

/**
 * Persisted object that is stored together with its sibling objects.
 */
public interface IPersistantObjectWithSiblings extends IPersistantObject {
    /**
     * Loads an object from the database given the id of the object
     * 
     * @param cr
     *            content resolver
     * @param id
     */
    public void loadObjectWithSiblings(ContentResolver cr, int id);

    /**
     * Loads the last object from the database
     * 
     * @param cr
     *            content resolver
     */
    public void loadLastObjectWithSiblings(ContentResolver cr);

    /**
     * Saves the object and its data to the database
     * 
     * @param cr
     *            content resolver
     */
    public void saveObjectWithSiblings(ContentResolver cr);

    /**
     * Updates the database with any change documented in the object
     * 
     * @param cr
     *            content resolver
     * @param numberLocations
     *            number of locations to update on the object
     */
    public void updateObjectWithSiblings(ContentResolver cr, int numberLocations);

    /**
     * Deletes the object and its locations from database
     * 
     * @param cr
     *            content resolver
     */
    public void deleteObjectWithSiblings(ContentResolver cr);
}
