package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ECStringUtilsTest {

    @Test
    public void transcriptIsCutIntoItsWordsWithWhatFollowsEach() {
        String remaining = "Look, Mom! A big elephant!";
        List<String> pieces = new ArrayList<String>();
        for (String word : new String[]{"Look", "Mom", "A", "big", "elephant"}) {
            String piece = ECStringUtils.findStringBefore(word, remaining);
            pieces.add(piece);
            remaining = remaining.substring(piece.length());
        }
        assertEquals(List.of("Look, ", "Mom! ", "A ", "big ", "elephant!"), pieces);
        // "a" is not taken from inside "anything".
        assertEquals("anything a ", ECStringUtils.findStringBefore("a", "anything a b"));
        assertEquals("Mom", ECStringUtils.removeEdgeSymbols(" Mom! "));
        assertEquals("!", ECStringUtils.getEndSymbols("Mom! "));
        assertEquals(90000, ECStringUtils.parseStringTimeToLong("00:01:30"));
        assertEquals("1:30", ECStringUtils.formatTime(90000));
    }
}
