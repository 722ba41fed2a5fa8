/*
 * Part of the stand-in for the app's servers (see StandInServer): an error answer, thrown by a handler.
 */
package server;

final class HttpError extends RuntimeException {
    final int code;

    HttpError(int code, String description) {
        super(description);
        this.code = code;
    }
}
