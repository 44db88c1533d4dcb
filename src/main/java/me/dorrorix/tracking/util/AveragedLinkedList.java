/*
 * Integer list that keeps a weighted average of its newest mMaxSize entries, where the k-th newest
 * has weight mPriority^k; a priority of 1.0 gives a plain mean. Only add and clear keep mSum and
 * mAverage up to date.
 */
package me.dorrorix.tracking.util;

import java.util.LinkedList;

public class AveragedLinkedList extends LinkedList<Integer> {
	private static final long serialVersionUID = -6241337382314292111L;
	private double mSum = 0;
	private double mAverage = 0;
	private final int mMaxSize;
	private final double mPriority;
	private final double mPrioritySum;

	public double getAverage() {
		return mAverage;
	}


	private double getPrioritySum() {
		if(size() == mMaxSize)
			return mPrioritySum;
		else
			return (mPriority != 1.0)?(1.0 - Math.pow(mPriority, size() + 1)) / (1.0 - mPriority) - 1.0:size();
	}
	/**
	 * Multiplying by mPriority ages every weight by one step, and the evicted head had weight
	 * mPriority^mMaxSize. Example with priority 0.8: adding 10 gives a sum of 8 over a weight of
	 * 0.8, average 10. Adding 20 then gives (8+20)*0.8 = 22.4 over 1.44, average about 15.6.
	 */
	private void adjustAverage(Integer add, Integer remove) {
		mSum -= remove * Math.pow(mPriority, mMaxSize);
		mSum += add;
		mSum *= mPriority;

		mAverage = mSum / getPrioritySum(); 
	}

	public AveragedLinkedList() {
		this(Integer.MAX_VALUE);
	}
	public AveragedLinkedList(int maxsize) {
		this(maxsize, 1.0);
	}
	
	public AveragedLinkedList(int maxsize, double priority) {
		mMaxSize = maxsize;
		mPriority = priority;
		mPrioritySum = priority != 1.0 ? (1.0 - Math.pow(priority, mMaxSize + 1)) / (1.0 - priority) - 1.0 : mMaxSize;
	}
	
	@Override
	public boolean add(Integer e) {
		boolean res = super.add(e);

		if(size() > mMaxSize) {
			final Integer removed = poll();
			adjustAverage(e.intValue(), removed);
		} else
			adjustAverage(e.intValue(), 0);

		return res;
	}

	@Override
	public void clear() {
		super.clear();
		mAverage = 0;
		mSum = 0;
	}
}
