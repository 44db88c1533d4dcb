package me.dorrorix.statistics.provider;

/**
 * Told by a provider that its data has changed. The providers call it from a ContentObserver
 * without a Handler, so it may run off the main thread.
 */
public interface IFreshDataObserver {

	/**
	 * provider tells one observer which of several providers has changed.
	 */
	public void onFreshDataAvailable(IFreshDataObservable provider);
}
