/*
 * Orders filters by ascending fire time, then by ascending priority; filters equal on both compare
 * as 0.
 */
package me.dorrorix.tracking.helpers;

import java.util.Comparator;

import me.dorrorix.tracking.filters.Filter;

public class FiltersFireTimeComparator implements Comparator<Filter> 
{
    @Override
    public int compare(Filter x, Filter y)
    {
		if (x.getFireTime() < y.getFireTime()) {
			return -1;
		} else if (x.getFireTime() > y.getFireTime()) {
			return 1;
		} 
		if (x.getFireTime() == y.getFireTime()) {
			if (x.getPriority() < y.getPriority()) {
				return -1;
			}
			if (x.getPriority() > y.getPriority()) {
				return 1;
			}
		}
        return 0;
    }
}
