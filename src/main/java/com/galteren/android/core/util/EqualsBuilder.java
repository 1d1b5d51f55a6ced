package com.galteren.android.core.util;

import java.util.Arrays;

/**
 * Builds an equals result field by field: the result is true while every appended pair is equal
 * (two nulls are equal, arrays compare by content).
 */
public class EqualsBuilder {

    private boolean isEquals = true;

    public EqualsBuilder append(Object left, Object right) {
        if (!isEquals || left == right) {
            return this;
        }
        if (left == null || right == null) {
            isEquals = false;
        } else if (left.getClass().isArray() && right.getClass().isArray()) {
            isEquals = Arrays.deepEquals(new Object[]{left}, new Object[]{right});
        } else {
            isEquals = left.equals(right);
        }
        return this;
    }

    public boolean isEquals() {
        return isEquals;
    }
}
