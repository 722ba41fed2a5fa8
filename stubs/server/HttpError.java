/*
 * Part of the stand-in for the app's servers (see StandInServer): an error answer, thrown by a handler.
 */
package server;

final class HttpError extends RuntimeException {
    final int code;
    /** The field the error is about, or null; the answer names it in errors [{id, title}]. */
    final String field;

    HttpError(int code, String description) {
        this(code, description, null);
    }

    HttpError(int code, String description, String field) {
        super(description);
        this.code = code;
        this.field = field;
    }
}
