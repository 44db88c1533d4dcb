package me.dorrorix.statistics.provider;

/**
 * A data provider that tells one observer when its data has changed.
 */
public interface IFreshDataObservable {

	public void registerObserver(IFreshDataObserver observer);

	/**
	 * Takes no argument, since there is only the one observer to remove.
	 */
	public void unRegisterObserver();
}
