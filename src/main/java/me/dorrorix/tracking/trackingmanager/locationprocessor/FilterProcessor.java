package me.dorrorix.tracking.trackingmanager.locationprocessor;

import java.util.ArrayList;
import java.util.PriorityQueue;

import me.dorrorix.tracking.filters.Filter;
import me.dorrorix.tracking.helpers.FiltersFireTimeComparator;

/**
 * Runs filters on a logical clock that advances by one per processing call; each filter fires when
 * the clock reaches its fire time, then is rescheduled one repeating interval later.
 */
public class FilterProcessor {

    private final LocationProcessor locationProcessor;
    private final PriorityQueue<Filter> filtersQueue;
    private final ArrayList<Filter> filtersList;
    private long time;
    private boolean firstTime;


    public FilterProcessor(LocationProcessor locationProcessor) {
        this.locationProcessor = locationProcessor;
        // Ordered by fire time, so peek always yields the next filter due; 8 is only the initial
        // capacity.
        filtersQueue = new PriorityQueue<>(8, new FiltersFireTimeComparator());
        filtersList = new ArrayList<>();
        time = 0;
        firstTime = true;
    }

    /**
     * Add a filter to the filter processor. The filter will be run after a certain time passes defined in
     * Filter.repeatingTime parameter
     *
     * @param filter the filter to be added
     */
    public void addFilter(Filter filter) {
        // Fire time is relative to the current clock, e.g. clock 3 and repeating time 6 gives fire
        // time 9.
        filter.setFireTime(getTime() + filter.getRepeatingTime());
        filtersQueue.offer(filter);
        // Only filters added before the clock first moves and before any full flush are kept in
        // the list, so re-adding during rescheduling or restarts never duplicates entries.
        if(time == 0 && firstTime)
            filtersList.add(filter);
    }

    public PriorityQueue<Filter> getFiltersQueue() {
        return filtersQueue;
    }

    public ArrayList<Filter> getFiltersList() {
        return filtersList;
    }

    /**
     * Processes all filters that are to be run in that time, according to it's fire time defined in Filter.fireTime
     * parameter
     */
    public void processFiltersOnTurn() {

        timeStep();
        Filter currentFilter = filtersQueue.peek();

        // Fire times are compared for equality, so a filter whose fire time is already behind the
        // clock is never fired again.
        while (currentFilter != null && currentFilter.getFireTime() == time) {

            currentFilter.apply();
            // The filter is removed only after apply, so it stays at the head while it runs.
            filtersQueue.poll();
            // Re-adding puts the filter back into the queue with its next fire time, which keeps
            // the loop going until no filter is due at this tick.
            resetFilter(currentFilter);

            currentFilter = filtersQueue.peek();
        }

    }

    private void resetFilter(Filter f) {
        f.clearLocationIndexesList();
        addFilter(f);
    }

    /**
     * Calls process filters on turn on all registered filters, needed on events causing loss of location update
     * sequence (such like restart location tracking service or clear state)
     */
    public void processFiltersAll() {
        timeStep();

        // Applies every queued filter regardless of fire time and leaves the queue empty; callers
        // must re-add filters afterwards.
        Filter currentFilter = filtersQueue.peek();
        while (currentFilter != null) {
            currentFilter = filtersQueue.poll();
            currentFilter.apply();
            currentFilter = filtersQueue.peek();
        }

        // After the first full flush, later addFilter calls no longer grow the filter list.
        firstTime = false;
    }

    protected void onFilterFinished(Filter filter) {

    }

    public LocationProcessor getLocationRecorder() {
        return locationProcessor;
    }

    public long getTime() {
        return time;
    }

    private void timeStep() {
        time++;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
