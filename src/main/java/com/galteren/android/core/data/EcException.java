/*
 * Checked exception for the data layer that carries either a raw HTTP status or a classified Code,
 * plus its own message. Code constants pair a status with an optional text matcher. The static
 * lookups scan them in declaration order and test each matcher against the message of a Throwable
 * and of its causes. A Code also decides whether a wrapped cause's stack trace is printed.
 */
package com.galteren.android.core.data;

public class EcException extends Exception
{
    public static final String HTTP_200_BUT_EMPTY_RESPONSE = "Response succeeded with 200 but response body is empty.";
    private static final long serialVersionUID = -3025333989345156753L;

    /**
     * Only the int constructors set this, and only the Code constructors set code, so one of the
     * two is always left at 0 or null.
     */
    private int rawCode;
    private Code code;
    private String message;

    /**
     * Lookups return the first hit in declaration order, so each status lists its matcher
     * constants before its plain one: a 404 whose text holds neither 404 matcher falls through to
     * HTTP_404_NOT_FOUND.
     */
    public enum Code
    {

        // HTTP, HTTPS side errors, [HTTP_<rawCode>(_<string matcher>)?]<>(<string matcher>)*

        ASSERT,
        OFFLINE(false),
        NO_ACTIVE_LOGIN(false),

        HTTP_200_BUT_EMPTY(false, 200, HTTP_200_BUT_EMPTY_RESPONSE),
        HTTP_304_NOT_MODIFIED(false, 304),
        HTTP_401_NO_TOKEN( 401, "Missing oauth_token"),
        HTTP_401_NO_AUTHENTICATION_CHALLENGES(false, 401, "No authentication challenges found"),
        HTTP_401_INVALID_ACCESS_TOKEN(401, "IDENTITY_INVALIDACCESSTOKEN"),
        HTTP_401_LOGIN_FACEBOOK_FAILED(401, "Unable to verify identity with facebook"),
        HTTP_404_LOGIN_EMAIL_FAILED(false, 404,"IDENTITY_EMAILPASSWORDINCORRECT"),
        HTTP_404_RESET_PASSWORD_FAILED(false, 404, "No Account found for email"),
        HTTP_404_NOT_FOUND(false, 404),
        HTTP_405_EMAIL_ALREADY_EXISTS(false, 405, "Account with Email already exists"),
        HTTP_500_PURCHASE_TOKEN_NOT_FOUND( 500, "purchaseTokenNotFound"),
        HTTP_500_SERVER_ERROR( 500, "Server Error"),
        HTTP_503_SERVICE_UNAVAILABLE(503),
        CONNECTION_FAILED("failed to connect"), // for connection failed
        UNHANDLED;

        private int rawCode;
        private String matcher;
        /**
         * Defaults to true; only constants given false suppress printing of the cause's stack
         * trace.
         */
        private boolean isLogCrash = true;

        private Code()
        {
        }

        private Code(int rawCode)
        {
            this.rawCode = rawCode;
        }

        private Code(int rawCode, String matcher)
        {
            this.rawCode = rawCode;
            this.matcher = matcher;
        }


        private Code(String matcher)
        {
            this.matcher = matcher;
        }

        private Code(boolean isLogCrash)
        {
            this.isLogCrash = isLogCrash;
        }

        private Code(boolean isLogCrash, int rawCode)
        {
            this.isLogCrash = isLogCrash;
            this.rawCode = rawCode;
        }

        private Code(boolean isLogCrash, int rawCode, String matcher)
        {
            this.isLogCrash = isLogCrash;
            this.rawCode = rawCode;
            this.matcher = matcher;
        }

        public boolean isLogCrash()
        {
            return isLogCrash;
        }

        public boolean match(String responseBody)
        {
            // Substring test; a null body never matches.
            return responseBody != null && responseBody.contains(matcher);
        }

        /**
         * Returns the first constant whose rawCode equals the status and whose matcher, if it has
         * one, appears in the cause chain of e, else null. For example, a 401 whose cause text
         * holds IDENTITY_INVALIDACCESSTOKEN but neither earlier 401 matcher returns
         * HTTP_401_INVALID_ACCESS_TOKEN.
         */
        public static Code getMatchingCode(int rawCode, Throwable e)
        {
            for (Code code :
                    Code.values())
            {
                if (code.rawCode == rawCode)
                {
                    if (code.matcher == null)
                        return code;
                    else
                    {
                        code = getMatchingCodeByMatcher(code, e);
                        if (code != null)
                            return code;
                    }
                }
            }
            return null;
        }

        /**
         * Ignores status numbers and tries only constants with a matcher, so the first one whose
         * text appears anywhere in the chain wins.
         */
        public static Code getMatchingCode(Throwable e)
        {
            for (Code code :
                    Code.values())
            {
                if (code.matcher != null)
                {
                    code = getMatchingCodeByMatcher(code, e);
                    if (code != null)
                        return code;
                }
            }
            return null;
        }

        /**
         * Recurses from e through getCause() until a message contains the matcher and then returns
         * the constant; if it runs off the end of the chain it returns null.
         */
        private static Code getMatchingCodeByMatcher(Code code, Throwable e)
        {
            if (e != null)
            {
                if (e.getMessage() == null || !e.getMessage().contains(code.matcher))
                {
                    code = getMatchingCodeByMatcher(code, e.getCause());
                }
            }
            else
                code = null;
            return code;
        }
    }

    public EcException(int rawCode, String message)
    {
        this(rawCode, message, null);
    }

    public EcException(Code code)
    {
        this(code, null, null);
    }

    public EcException(Code code, String message)
    {
        this(code, message, null);
    }

    /**
     * A non-null cause's stack trace is always printed here.
     */
    public EcException(int rawCode, String message, Throwable e)
    {
        super(e);
        this.rawCode = rawCode;
        this.message = message;
        if (e != null)
            e.printStackTrace();
    }

    public EcException(Code code, String message, Throwable e)
    {
        super(e);
        this.code = code;
        this.message = message;
        // code must be non-null because its flag is read here; a false flag suppresses the
        // printout.
        if (code.isLogCrash && e != null)
            e.printStackTrace();
    }

    public int getRawCode()
    {
        return rawCode;
    }

    protected void setRawCode(int rawCode)
    {
        this.rawCode = rawCode;
    }

    public Code getCode()
    {
        return code;
    }

    protected void setCode(Code code)
    {
        this.code = code;
    }

    /**
     * Overrides Throwable, so the stored message, possibly null, replaces the detail text that
     * super(e) derives from the cause.
     */
    public String getMessage()
    {
        return message;
    }

    protected void setMessage(String message)
    {
        this.message = message;
    }

}
