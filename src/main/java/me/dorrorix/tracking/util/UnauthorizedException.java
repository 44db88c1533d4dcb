/*
 * Checked exception that uploadFiles throws when the server answers HTTP 401.
 */
package me.dorrorix.tracking.util;

public class UnauthorizedException extends Exception {
    private static final long serialVersionUID = 1L;
}
