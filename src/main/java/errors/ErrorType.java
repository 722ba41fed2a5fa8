/*
 * Like ChatError but with TIMEOUT, so a screen can tell a timeout apart from NETWORK.
 */
package errors;

/**
 * Why the last request of a screen failed, as kept in its view state; NONE while nothing failed.
 */
public enum ErrorType {
    NONE,
    TIMEOUT,
    NETWORK,
    UNKNOWN
}
