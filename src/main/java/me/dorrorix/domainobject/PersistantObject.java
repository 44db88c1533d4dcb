/*
 * Base class for domain objects that hands loading and saving to ProviderDataGateway, which picks
 * the work by concrete type. It records that the object has been through a load or save call. The
 * flag is set after each call returns, even when the gateway found no row.
 */
package me.dorrorix.domainobject;

import android.content.ContentResolver;

public abstract class PersistantObject {

    /**
     * Starts false; each of the six load and save methods sets it true, and nothing here resets
     * it.
     */
    private boolean inDatabase;

    public void loadObject(ContentResolver resolver, int id) {
        ProviderDataGateway.loadObject(this, resolver, id);
        inDatabase = true;
    }

    public void loadObject(ContentResolver resolver) {
        ProviderDataGateway.loadObject(this, resolver);
        inDatabase = true;
    }

    public void loadObjectWithSiblings(ContentResolver resolver, int id) {
        ProviderDataGateway.loadObjectWithSiblings(this, resolver, id);
        inDatabase = true;
    }

    public void loadObjectWithSiblings(ContentResolver resolver) {
        ProviderDataGateway.loadObjectWithSiblings(this, resolver);
        inDatabase = true;
    }

    public void saveObject(ContentResolver resolver) {
        ProviderDataGateway.saveObject(this, resolver);
        inDatabase = true;
    }

    public void saveObjectWithSiblings(ContentResolver resolver) {
        inDatabase = true;
    }

    public boolean isInDatabase() {
        return inDatabase;
    }
}
