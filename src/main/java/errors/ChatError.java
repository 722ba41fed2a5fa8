/*
 * Has no TIMEOUT value, unlike ErrorType; only NETWORK and UNKNOWN name a failure.
 */
package errors;

/**
 * Why the last chat request failed, as kept in a chat view state; NONE while nothing failed.
 */
public enum ChatError {
    NONE,
    NETWORK,
    UNKNOWN
}
