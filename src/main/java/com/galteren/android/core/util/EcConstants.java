/*
 * Holds the core's fixed values: enums that pair each constant with the int kept in the databases
 * and sent on the wire, and a table of API parameter keys with their wire names. Values are
 * written through getValue and read back through toEnum or fromInteger. These scan values() in
 * declaration order and return null for an unknown number, so a stored code the app does not know
 * becomes null rather than an exception. The holder class has a private constructor and is used
 * only for its nested types.
 */
package com.galteren.android.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the core: the kinds of activity, the progress and validation states kept in the
 * databases, the messages of the sync service and the parameter names of the core's API.
 * Every value enum stores an int in the databases and on the wire.
 */
public class EcConstants {

    private EcConstants() {
    }

    /** The three activities of a dialog and the points each one is worth. */
    public enum ActivityType {
        /**
         * The first number is the stored code and the second the points: watch, learn and speak
         * are worth 10, 20 and 30, so all three activities of one dialog add up to 60.
         */
        DIALOG_WATCH(1, 10),
        DIALOG_LEARN(2, 20),
        DIALOG_SPEAK(3, 30);

        /**
         * Built once when the class loads and wrapped as unmodifiable, so every caller of
         * getDialogActivityTypes gets the same list, and add or remove throws
         * UnsupportedOperationException.
         */
        private static final List<ActivityType> DIALOG_ACTIVITY_TYPES =
                Collections.unmodifiableList(Arrays.asList(DIALOG_WATCH, DIALOG_LEARN, DIALOG_SPEAK));

        private final int value;
        private final int points;

        ActivityType(int value, int points) {
            this.value = value;
            this.points = points;
        }

        public int getValue() {
            return value;
        }

        public int getPoints() {
            return points;
        }

        public static List<ActivityType> getDialogActivityTypes() {
            return DIALOG_ACTIVITY_TYPES;
        }

        /**
         * Takes a boxed Integer so that a null column reads back as null. The null check must come
         * first because the comparison unboxes value and would throw on null. For example, 2 gives
         * DIALOG_LEARN and 4 gives null.
         */
        public static ActivityType toEnum(Integer value) {
            if (value != null) {
                for (ActivityType type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /** Ordered: a status only moves forward, so the values grow from NOT_STARTED to COMPLETED. */
    public enum ProgressStatus {
        /**
         * The codes rise with progress from 0 to 2, so comparing codes shows which status is
         * further along: STARTED (1) is behind COMPLETED (2).
         */
        NOT_STARTED(0),
        STARTED(1),
        COMPLETED(2);

        private final int value;

        ProgressStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ProgressStatus toEnum(Integer value) {
            if (value != null) {
                for (ProgressStatus status : values()) {
                    if (status.value == value) {
                        return status;
                    }
                }
            }
            // A code outside 0 to 2, such as 3, matches no constant in the loop and ends here as
            // null.
            return null;
        }
    }

    public enum PurchaseType {
        /**
         * The codes start at 1, so a stored 0 matches neither type and toEnum returns null.
         */
        IN_APP(1),
        SUBSCRIPTION(2);

        private final int value;

        PurchaseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static PurchaseType toEnum(Integer value) {
            if (value != null) {
                for (PurchaseType type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /** Outcome of the server's check of a store receipt. */
    public enum ValidationStatus {
        PASSED(1),
        FAILED(2);

        private final int value;

        ValidationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 and 2 are coded, and any other stored value reads back as null.
         */
        public static ValidationStatus toEnum(Integer value) {
            if (value != null) {
                for (ValidationStatus status : values()) {
                    if (status.value == value) {
                        return status;
                    }
                }
            }
            return null;
        }
    }

    /** A queued event waits as PENDING until the server has taken it. */
    public enum EventStatus {
        /**
         * PENDING is 0, so an int field left at Java's default of 0 maps to PENDING when read
         * through toEnum.
         */
        PENDING(0),
        SENT(1);

        private final int value;

        EventStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EventStatus toEnum(Integer value) {
            if (value != null) {
                for (EventStatus status : values()) {
                    if (status.value == value) {
                        return status;
                    }
                }
            }
            return null;
        }
    }

    /** State of one typed answer in the learn quiz. */
    public enum LearnedWordState {
        CORRECT(1),
        INCORRECT(2);

        private final int value;

        LearnedWordState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LearnedWordState toEnum(Integer value) {
            if (value != null) {
                for (LearnedWordState state : values()) {
                    if (state.value == value) {
                        return state;
                    }
                }
            }
            return null;
        }
    }

    /** Result of the recognizer for a whole spoken line. */
    public enum SpokenLineStatus {
        /**
         * Each enum here has its own copy of the same toEnum scan, so a change in how codes are
         * read has to be made in every one of them.
         */
        GRADED(1),
        REJECTED(2),
        FAILED(3);

        private final int value;

        SpokenLineStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SpokenLineStatus toEnum(Integer value) {
            if (value != null) {
                for (SpokenLineStatus status : values()) {
                    if (status.value == value) {
                        return status;
                    }
                }
            }
            return null;
        }
    }

    /** How well one word of a spoken line was said. */
    public enum SpokenWordStatus {
        /**
         * The codes run from best to worst, 1 for GOOD to 3 for BAD, so a larger code means a more
         * poorly spoken word.
         */
        GOOD(1),
        OKAY(2),
        BAD(3);

        private final int value;

        SpokenWordStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SpokenWordStatus toEnum(Integer value) {
            if (value != null) {
                for (SpokenWordStatus status : values()) {
                    if (status.value == value) {
                        return status;
                    }
                }
            }
            return null;
        }
    }

    /** How the recognizer aligned one expected word with what was heard. */
    public enum SpokenWordEvaluation {
        /**
         * Four codes from 1 to 4, one for each alignment outcome, and toEnum(5) gives null.
         */
        CORRECT(1),
        SUBSTITUTION(2),
        INSERTION(3),
        DELETION(4);

        private final int value;

        SpokenWordEvaluation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SpokenWordEvaluation toEnum(Integer value) {
            if (value != null) {
                for (SpokenWordEvaluation evaluation : values()) {
                    if (evaluation.value == value) {
                        return evaluation;
                    }
                }
            }
            return null;
        }
    }

    /** Kind of login kept in the content database. */
    public enum LoginType {
        ANONYMOUS(1),
        ACCOUNT(2);

        private final int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LoginType toEnum(Integer value) {
            if (value != null) {
                for (LoginType type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /** Messages between the screens and the sync service; the value is the Message's what. */
    public enum ServiceMessage {
        /**
         * Numbered 1 to 13 in declaration order with no gaps. The number travels in a Message's
         * what field, so the screens and the service must agree on it; renumbering a constant
         * changes what the other side receives.
         */
        START_SYNC(1),
        REGISTER_CLIENT(2),
        UNREGISTER_CLIENT(3),
        PULL_DIALOG_MICRO_PROGRESS(4),
        START_SYNC_COURSE_PROGRESS(5),
        START_SYNC_DIALOG_PROGRESS(6),
        START_SEND_EVENTS_TIME_OUTS(7),
        SEND_EVENTS(8),
        UPDATE_PURCHASE_LIST(9),
        UPDATE_ROLE_TYPE(10),
        PRE_LOAD_USER_CONTENT_METADATA(11),
        UPDATE_ACCOUNT_INFO_AND_PURCHASE(12),
        PREPARE_FOR_TERMINATION(13);

        private final int value;

        ServiceMessage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for a value that names no message. */
        public static ServiceMessage fromInteger(int value) {
            for (ServiceMessage message : values()) {
                if (message.value == value) {
                    return message;
                }
            }
            return null;
        }
    }

    /** Parameters of the core's API; the wire name is what goes into the query or form. */
    public enum QueryParamKey {
        /**
         * Each constant carries its own wire name instead of using name(), because the API uses
         * camel case: DIALOG_ID is sent as dialogID.
         */
        DIALOG_ID("dialogID"),
        DIALOG_IDS("dialogIDs"),
        SITE_LANGUAGE("siteLanguage"),
        COMPLETE("complete"),
        FIELDS("fields"),
        MOBILE_STORE_APP_ID("mobileStoreAppID"),
        MOBILE_STORE_APP_VERSION("mobileStoreAppVersion"),
        RECEIPT("receipt"),
        EMAIL("email"),
        PASSWORD("password"),
        NAME("name"),
        NATIVE_LANGUAGE("nativeLanguage"),
        IS_TEACHER("isTeacher"),
        PARTNER_ID("partnerID"),
        PERMISSIONS("permissions"),
        TIMEZONE("timezone"),
        DEVICE_ID("deviceID"),
        PHONE("phone"),
        ACCOUNT_ID("accountID"),
        ACTIVITY_IDS("activityIDs"),
        COURSE_ID("courseID"),
        COURSE_IDS("courseIDs"),
        COURSE_UNIT_ID("courseUnitID"),
        CLASS_ID("classID"),
        PROGRESS_STATUS("progressStatus"),
        FROM_DATE("fromDate"),
        PAGE("page"),
        PAGE_SIZE("pageSize"),
        APPLICATION_ID("applicationID"),
        EVENTS("events");

        private final String wireName;

        QueryParamKey(String wireName) {
            this.wireName = wireName;
        }

        /**
         * Returns the string exactly as declared. Renaming a constant leaves the wire unchanged,
         * but editing this string changes what the API receives.
         */
        public String getWireName() {
            return wireName;
        }
    }
}
