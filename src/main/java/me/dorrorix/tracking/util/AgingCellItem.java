/*
 * AgingItem that also keeps a weighted average of its last 8 weights, with newer weights counting
 * more (priority 0.8).
 */
package me.dorrorix.tracking.util;

public class AgingCellItem<T> extends AgingItem<T> {
	private final AveragedLinkedList mAveragedList;

	public AgingCellItem() {
		super();
		
		mAveragedList = new AveragedLinkedList(8, 0.8);
	}
	
	public double getWeight() {
		return mAveragedList.getAverage();
	}
	
	
	public void addWeight(int weight) {
		mAveragedList.add(weight);
	}
}
