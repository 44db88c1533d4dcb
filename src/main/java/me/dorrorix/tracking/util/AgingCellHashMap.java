/*
 * AgingHashMap whose entries are AgingCellItem wrappers, so each put also feeds the cell's weight
 * into that entry's weighted average.
 */
package me.dorrorix.tracking.util;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;

public class AgingCellHashMap<K, V extends Cell> extends AgingHashMap<K, V> {

	private static final long serialVersionUID = -2004497331325207588L;

	public AgingCellHashMap(int maxTimeout) {
		super(maxTimeout, AgingCellItem.class);
	}

	@Override
	public V putItem(K key, V value) {
			V res = super.putItem(key, value);
			// The cast holds because the constructor makes the base class create AgingCellItem
			// wrappers.
			AgingCellItem<V> item = (AgingCellItem<V>) get(key);
			if(item != null) {
				item.addWeight(value.getWeight());
			}

		return res;
	}
}
