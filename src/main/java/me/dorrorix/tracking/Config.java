/*
 * Holds one compile-time flag, LOGGING, which is set to true.
 */
package me.dorrorix.tracking;

public class Config {

    public static final boolean LOGGING = true;

}
