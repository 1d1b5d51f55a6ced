package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.R;

import java.util.Locale;

/**
 * Text helpers of the core: times, difficulty and part-of-speech names, and the cutting of a
 * transcript into the words it is made of.
 */
public class ECStringUtils {

    private ECStringUtils() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** "hh:mm:ss", "mm:ss" or plain seconds as milliseconds; 0 for a missing or unreadable time. */
    public static long parseStringTimeToLong(String time) {
        if (isBlank(time)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    /** The name of a difficulty from 1 (easiest) to 5; outside that range the nearest one. */
    public static String getDifficultyString(Context context, int difficulty) {
        String[] levels = context.getResources().getStringArray(R.array.ec_difficulty_levels);
        int index = Math.min(Math.max(difficulty, 1), levels.length) - 1;
        return levels[index];
    }

    /** The shown name of a part of speech; an unknown one as given, none as "". */
    public static String getPartsOfSpeech(Context context, String partOfSpeech) {
        if (isBlank(partOfSpeech)) {
            return "";
        }
        String[] keys = context.getResources().getStringArray(R.array.ec_part_of_speech_keys);
        String[] names = context.getResources().getStringArray(R.array.ec_part_of_speech_names);
        String key = partOfSpeech.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < keys.length && i < names.length; i++) {
            if (keys[i].equals(key)) {
                return names[i];
            }
        }
        return partOfSpeech;
    }

    /**
     * The front of the remaining transcript up to where the word after the given one starts: the
     * word with the symbols and spaces that follow it, so for "Look" in "Look, Mom!" it is
     * "Look, ". When the word is not found, the next piece of text up to a word start is taken.
     */
    public static String findStringBefore(String orthography, String remaining) {
        if (remaining == null) {
            return "";
        }
        int end;
        int found = indexOfWord(remaining, orthography);
        if (found >= 0) {
            end = found + orthography.length();
        } else {
            end = 0;
            while (end < remaining.length() && !Character.isLetterOrDigit(remaining.charAt(end))) {
                end++;
            }
            while (end < remaining.length() && Character.isLetterOrDigit(remaining.charAt(end))) {
                end++;
            }
        }
        while (end < remaining.length() && !Character.isLetterOrDigit(remaining.charAt(end))) {
            end++;
        }
        return remaining.substring(0, end);
    }

    /** Where the word starts in the text, not inside another word; -1 when it does not. */
    private static int indexOfWord(String text, String word) {
        if (word == null || word.isEmpty()) {
            return -1;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerWord = word.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(lowerWord);
        while (index >= 0 && ((index > 0 && Character.isLetterOrDigit(lowerText.charAt(index - 1)))
                || (index + lowerWord.length() < lowerText.length()
                && Character.isLetterOrDigit(lowerText.charAt(index + lowerWord.length()))))) {
            index = lowerText.indexOf(lowerWord, index + 1);
        }
        return index;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The word with each letter or digit replaced by "_", its symbols kept. */
    public static String blankWord(String word) {
        if (word == null) {
            return "";
        }
        StringBuilder blank = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            blank.append(Character.isLetterOrDigit(c) ? '_' : c);
        }
        return blank.toString();
    }

    /** The word without the whitespace and symbols around it: " Mom!" gives "Mom". */
    public static String removeEdgeSymbols(String word) {
        if (word == null) {
            return "";
        }
        int start = 0;
        int end = word.length();
        while (start < end && !Character.isLetterOrDigit(word.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetterOrDigit(word.charAt(end - 1))) {
            end--;
        }
        return word.substring(start, end);
    }

    /** The symbols before the first letter, without whitespace: " ¿Qué" gives "¿". */
    public static String getStartSymbols(String word) {
        if (word == null) {
            return "";
        }
        String trimmed = word.trim();
        int start = 0;
        while (start < trimmed.length() && !Character.isLetterOrDigit(trimmed.charAt(start))) {
            start++;
        }
        return trimmed.substring(0, start);
    }

    /** The symbols after the last letter, without whitespace: "Mom!" gives "!". */
    public static String getEndSymbols(String word) {
        if (word == null) {
            return "";
        }
        String trimmed = word.trim();
        int end = trimmed.length();
        while (end > 0 && !Character.isLetterOrDigit(trimmed.charAt(end - 1))) {
            end--;
        }
        return trimmed.substring(end);
    }

    /** The parts of a word of several parts ("ice cream"), split on whitespace. */
    public static String[] getSeparatedStrings(String word) {
        if (isBlank(word)) {
            return new String[0];
        }
        return word.trim().split("\\s+");
    }
}
