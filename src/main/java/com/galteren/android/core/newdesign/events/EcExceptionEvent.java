package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.EcException;

/**
 * A load failed with this exception.
 */
public class EcExceptionEvent {
    private EcException exception;

    public EcExceptionEvent(EcException exception) {
        this.exception = exception;
    }
}
