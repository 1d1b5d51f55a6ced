package com.galteren.android.core.data;

/**
 * The outcome of a background load handed to the UI thread: the result, or the exception that
 * stopped it.
 */
public class EcResult<R, E extends Exception> {

    private final R result;
    private final E exception;

    public EcResult(R result) {
        this(result, null);
    }

    public EcResult(R result, E exception) {
        this.result = result;
        this.exception = exception;
    }

    public R getResult() {
        return result;
    }

    public E getException() {
        return exception;
    }
}
