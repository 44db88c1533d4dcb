/*
 * Keeps values in insertion order, each wrapped in an AgingItem that carries a countdown timeout
 * and an age. putItem inserts an entry, or refreshes an existing one, at the full mMaxTimeout.
 * removeAgedEntries counts every timeout down by the elapsed time and drops expired entries. The
 * min, max and average methods summarize ages and timeouts across all entries, and mWrapper
 * decides which AgingItem subtype gets created.
 */
package me.dorrorix.tracking.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgingHashMap<K, V> extends LinkedHashMap<K, AgingItem<V>> {
    private static final long serialVersionUID = -3235850602040166242L;
    public final long mMaxTimeout;
    /**
     * Created with newInstance, so it needs an accessible no-argument constructor.
     */
    private Class<? extends AgingItem> mWrapper;

    public AgingHashMap(long maxTimeout) {
        this(maxTimeout, AgingItem.class);
    }
    
    public AgingHashMap(long maxTimeout, Class<? extends AgingItem> wrapper) {
        super();

        mMaxTimeout = maxTimeout;
        mWrapper = wrapper;
    }

    /**
     * Refreshing a key resets its timeout and replaces its value, but keeps its age and its map
     * position. Returns the value just stored, not the previous one. If the wrapper cannot be
     * instantiated, nothing is inserted and null is returned.
     */
    public V putItem(K key, V value) {
        AgingItem<V> item = get(key);
        if (item != null) {
            item.mTimeout = mMaxTimeout;
            item.setValue(value);
        	return item.mValue;
        } else {
			try {
				item = mWrapper.newInstance();
	            item.setValue(value);
	            item.setTimeout(mMaxTimeout);
	        	super.put(key, item);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

			return item != null?item.mValue : null;
        }
    }

	public V getItem(K key) {
    	AgingItem<V> item = super.get(key);
    	return item != null?item.mValue:null;
    }

    /**
     * Example: an entry with timeout 5000 survives a call with 3000 (2000 left) and one with 2000
     * (0 left). It is removed on the next call with any positive time, since only a negative
     * timeout expires.
     */
    public void removeAgedEntries(long time_since_last_update) {
        final Iterator<Map.Entry<K, AgingItem<V>>> it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, AgingItem<V>> entry = it.next();
            if(entry.getValue().decTimeout(time_since_last_update))
                it.remove();
        }
    }

    /**
     * Returns -1 for an empty map, while getMaxAge and getMaxTimeout return 0; the averages return
     * 0 when empty and truncate by integer division.
     */
    public long getMinAge() {
        long min_age = -1;
        for(AgingItem<V> item : values())
            if ((min_age == -1) || (min_age > item.getAge()))
                min_age = item.getAge();
        return min_age;
    }

    public long getMinTimeout() {
        long min_timeout = -1;
        for(AgingItem<V> item : values())
            if ((min_timeout == -1) || (min_timeout > item.getTimeout()))
                min_timeout = item.getTimeout();
        return min_timeout;
    }

    public long getMaxAge() {
        long max_age = 0;
        for(AgingItem<V> item : values())
            if (max_age < item.getAge())
                max_age = item.getAge();
        return max_age;

    }

    public long getMaxTimeout() {
        long max_timeout = 0;
        for(AgingItem<V> item : values())
            if (max_timeout < item.getTimeout())
                max_timeout = item.getTimeout();
        return max_timeout;
    }

    public long getAvgAge() {
        if (size() != 0) {
            long age = 0;
            for(AgingItem<V> item : values())
                age += item.getAge();
            return age / size();
        } else
            return 0;
    }

    public long getAvgTimeout() {
        if (size() != 0) {
            long timeout = 0;
            for(AgingItem<V> item : values())
                timeout += item.getTimeout();
            return timeout / size();
        } else
            return 0;
    }
}
