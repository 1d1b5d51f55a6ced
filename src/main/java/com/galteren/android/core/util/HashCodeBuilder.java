package com.galteren.android.core.util;

import java.util.Arrays;

/**
 * Builds a hash code from the appended fields in order (null counts as 0), so objects that are
 * equal field by field hash alike.
 */
public class HashCodeBuilder {

    private static final int MULTIPLIER = 37;

    private int total = 17;

    public HashCodeBuilder append(Object value) {
        int hash;
        if (value == null) {
            hash = 0;
        } else if (value.getClass().isArray()) {
            hash = Arrays.deepHashCode(new Object[]{value});
        } else {
            hash = value.hashCode();
        }
        total = total * MULTIPLIER + hash;
        return this;
    }

    public int toHashCode() {
        return total;
    }

    @Override
    public int hashCode() {
        return total;
    }
}
