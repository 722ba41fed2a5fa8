package app.state;

import errors.ErrorType;

/**
 * What every screen state carries besides its own data: whether a load is running, and the kind of
 * the last error (NONE when there was none).
 */
public class BaseState {
    private boolean loading = false;
    private ErrorType errorType = ErrorType.NONE;

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
}
