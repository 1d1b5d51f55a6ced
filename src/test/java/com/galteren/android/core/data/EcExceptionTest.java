/*
 * Checks how EcException.Code.getMatchingCode picks a code, either from an HTTP status and the
 * text of an exception, or from an exception's cause chain alone.
 */
package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;

public class EcExceptionTest {

    @Test
    public void serverTextPicksTheCodeOfItsStatus() {
        assertEquals(EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN,
                EcException.Code.getMatchingCode(401, new Exception("error IDENTITY_INVALIDACCESSTOKEN")));
        assertEquals(EcException.Code.HTTP_404_NOT_FOUND,
                EcException.Code.getMatchingCode(404, new Exception("nothing here")));
        // A null exception still gives a code, from the status alone.
        assertEquals(EcException.Code.HTTP_503_SERVICE_UNAVAILABLE,
                EcException.Code.getMatchingCode(503, null));
        // A status with no code of its own, such as 418, gives null.
        assertNull(EcException.Code.getMatchingCode(418, new Exception("teapot")));
    }

    @Test
    public void matcherIsFoundInTheCauseChain() {
        // The matching text sits only in the wrapped cause, not in the outer message.
        Exception wrapped = new RuntimeException("outer", new IOException("failed to connect to host"));
        assertEquals(EcException.Code.CONNECTION_FAILED, EcException.Code.getMatchingCode(wrapped));
    }
}
