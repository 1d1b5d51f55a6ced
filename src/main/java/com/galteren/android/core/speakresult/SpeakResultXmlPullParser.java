/*
 * Turns a recognizer result XML document into a SpeakResult by walking it with an XmlPullParser.
 * The two public entry points differ only in how the input is set, and both hand over to one
 * private loop that fills the request, meta, score and word parts from attributes. Any XML, read
 * or number error becomes an EcException, and so does a document that has no score element.
 */
package com.galteren.android.core.speakresult;

import android.util.Xml;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads the recognizer's result XML:
 * <pre>
 * &lt;speakResult&gt;
 *   &lt;request dialogLineID="34" sessionLineTimeKey="20261216093000123"/&gt;
 *   &lt;meta xmlURL="http://.../results/....xml"/&gt;
 *   &lt;score status="1" score="0.82" grade="A" linePoints="8" errorCode="0" rejectionCode="0"/&gt;
 *   &lt;words&gt;
 *     &lt;word wordInstanceID="7" wordRootID="3" sequence="1" status="1" evaluation="1"
 *           startTime="120" endTime="480"/&gt;
 *   &lt;/words&gt;
 * &lt;/speakResult&gt;
 * </pre>
 * Statuses and evaluations are the int values of {@link EcConstants}. A document without a
 * score element is not a result.
 */
public class SpeakResultXmlPullParser {

    public SpeakResult parse(InputStream in) throws EcException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            return parse(parser);
        } catch (XmlPullParserException e) {
            throw new EcException(EcException.Code.UNHANDLED, "Malformed speak result", e);
        }
    }

    public SpeakResult parse(Reader reader) throws EcException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            return parse(parser);
        } catch (XmlPullParserException e) {
            throw new EcException(EcException.Code.UNHANDLED, "Malformed speak result", e);
        }
    }

    private SpeakResult parse(XmlPullParser parser) throws EcException {
        SpeakResult result = new SpeakResult();
        try {
            // Elements are matched by name wherever they sit, so a word outside the words element
            // still counts. A repeated request, meta or score element replaces the earlier one.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("request".equals(name)) {
                    SpeakResultRequest request = new SpeakResultRequest();
                    request.setDialogLineId(intAttr(parser, "dialogLineID"));
                    request.setSessionLineTimeKey(parser.getAttributeValue(null, "sessionLineTimeKey"));
                    result.setSpeakResultRequest(request);
                } else if ("meta".equals(name)) {
                    SpeakResultMeta meta = new SpeakResultMeta();
                    meta.setXmlUrl(parser.getAttributeValue(null, "xmlURL"));
                    result.setSpeakResultMeta(meta);
                } else if ("score".equals(name)) {
                    SpeakResultScore score = new SpeakResultScore();
                    // Status has no default, so a missing or empty attribute passes null to
                    // toEnum.
                    score.setStatus(EcConstants.SpokenLineStatus.toEnum(intAttr(parser, "status")));
                    // A missing score reads as 0, and score="0.82" gives 0.82.
                    score.setScore(doubleAttr(parser, "score"));
                    score.setGrade(parser.getAttributeValue(null, "grade"));
                    score.setLinePoints(intAttr(parser, "linePoints", 0));
                    score.setErrorCode(intAttr(parser, "errorCode", 0));
                    score.setRejectionCode(intAttr(parser, "rejectionCode", 0));
                    result.setSpeakResultScore(score);
                } else if ("word".equals(name)) {
                    SpeakResultWord word = new SpeakResultWord();
                    word.setWordInstanceId(intAttr(parser, "wordInstanceID"));
                    word.setWordRootId(intAttr(parser, "wordRootID"));
                    // A missing sequence defaults to 1, meaning the word's first occurrence in the
                    // line.
                    word.setSequence(intAttr(parser, "sequence", 1));
                    word.setStatus(EcConstants.SpokenWordStatus.toEnum(intAttr(parser, "status")));
                    word.setEvaluation(EcConstants.SpokenWordEvaluation.toEnum(intAttr(parser, "evaluation")));
                    // Times are read as int and widened to long, so a value beyond the int range
                    // fails as malformed.
                    word.setStartTime(intAttr(parser, "startTime", 0));
                    word.setEndTime(intAttr(parser, "endTime", 0));
                    // Words are appended in document order, which is the order getSpeakResultWords
                    // returns.
                    result.getSpeakResultWords().add(word);
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            throw new EcException(EcException.Code.UNHANDLED, "Malformed speak result", e);
        }
        // Checked after the loop, so a well-formed document without a score still fails.
        if (result.getSpeakResultScore() == null) {
            throw new EcException(EcException.Code.UNHANDLED, "Speak result without a score");
        }
        return result;
    }

    private static Integer intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Returns null for a missing or empty attribute. The value is trimmed only after the empty
        // check, so a blank value such as " " throws NumberFormatException, which the loop reports
        // as malformed.
        return value == null || value.isEmpty() ? null : Integer.valueOf(value.trim());
    }

    private static int intAttr(XmlPullParser parser, String name, int fallback) {
        Integer value = intAttr(parser, name);
        return value == null ? fallback : value;
    }

    private static double doubleAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty value gives 0.0, and the same trim rule as in intAttr applies.
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value.trim());
    }
}
