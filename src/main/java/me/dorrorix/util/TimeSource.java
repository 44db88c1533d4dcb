package me.dorrorix.util;

/**
 * An abstraction over time source.
 */
public interface TimeSource {

  /**
   * Current time in milliseconds.
   */
  public long currentTimeMillis();
}
