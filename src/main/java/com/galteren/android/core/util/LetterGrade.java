package com.galteren.android.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.galteren.android.core.R;

/**
 * Turns a score (a fraction from 0 to 1) into a letter grade. The grades and the lowest percent
 * of each come from the resources, best grade first.
 */
public class LetterGrade {

    private String[] grades;
    private int[] minimumPercents;

    public void init(Context context) {
        Resources resources = context.getResources();
        grades = resources.getStringArray(R.array.ec_letter_grades);
        minimumPercents = resources.getIntArray(R.array.ec_letter_grade_minimums);
    }

    /** The first grade whose minimum the score reaches; the last grade otherwise. */
    public String getLetterGrade(double score) {
        double percent = score * 100;
        for (int i = 0; i < grades.length - 1; i++) {
            if (percent >= minimumPercents[i]) {
                return grades[i];
            }
        }
        return grades[grades.length - 1];
    }
}
