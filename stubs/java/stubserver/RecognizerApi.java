/*
 * Part of the replacement server (see ReplacementServer): the speech recognizer. It scores each
 * word of the posted line from the uploaded take itself: the Ogg/Speex audio is decoded (JSpeex),
 * cut into 20 ms frames, and the words of the line (from the core's dialogs, see CoreApi) are laid
 * over the stretch where the voice is heard, each in proportion to its length. A word scores by
 * how much of its stretch is voiced and how loud it is against the rest of the take. A take
 * that is empty, silent, clipped, drowned in noise, only clicks or started too early is rejected with the code the app
 * shows a message for. Results are answered as XML (the form SpeakResultXmlPullParser reads)
 * and kept under /recognizer/results/ for the xmlURL they name.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class RecognizerApi implements ReplacementServer.Api {

    private static final String SCORE = "/recognizer/score";
    private static final String RESULTS = "/recognizer/results/";

    /** Line statuses and rejection codes as the app reads them (EcConstants, the toasts). */
    private static final int GRADED = 1, FAILED = 3;
    private static final int TOO_LOUD = 1, TOO_QUIET = 2, POOR_SNR = 3, JUNK_NOISE = 4, EMPTY_FILE = 5,
            TOO_EARLY = 6;
    /** Word statuses and evaluations (EcConstants). */
    private static final int GOOD = 1, OKAY = 2, BAD = 3;
    private static final int CORRECT = 1, SUBSTITUTION = 2, DELETION = 4;
    /** Error code of a line the recognizer does not know. */
    private static final int UNKNOWN_LINE = 1;

    private static final int FRAME = 320;          // samples of one 20 ms frame at 16 kHz
    private static final int FRAME_MS = 20;
    private static final double SILENT_DB = -45;   // loudest frame quieter than this: nothing said
    private static final double MIN_SNR_DB = 12;   // voice must stand this far above the floor
    private static final double VOICE_MARGIN_DB = 10;
    private static final double CLIPPED_SHARE = 0.01;
    private static final int MIN_WORD_FRAMES = 4;  // voice heard only in shorter bursts is a click or a bump

    private final CoreApi core;
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    RecognizerApi(CoreApi core) {
        this.core = core;
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (SCORE.equals(ex.path()) && "POST".equals(ex.method())) {
            score(ex);
            return true;
        }
        if (ex.path().startsWith(RESULTS) && "GET".equals(ex.method())) {
            byte[] xml = results.get(ex.path().substring(RESULTS.length()));
            if (xml == null) {
                ex.status(404);
            } else {
                ex.send(200, "text/xml; charset=utf-8", xml);
            }
            return true;
        }
        return false;
    }

    private void score(Exchange ex) throws IOException {
        long dialogId = ex.longParam("dialogID", -1);
        long lineId = ex.longParam("dialogLineID", -1);
        String id = nextId.getAndIncrement() + "-" + lineId + ".xml";
        String host = ex.header("Host");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<speakResult>\n");
        xml.append("  <request dialogLineID=\"").append(lineId).append("\" sessionLineTimeKey=\"")
                .append(attr(ex.param("sessionLineTimeKey"))).append("\"/>\n");
        xml.append("  <meta xmlURL=\"").append(attr("http://" + host + RESULTS + id)).append("\"/>\n");

        JsonObject line = core.dialogLine(dialogId, lineId);
        if (line == null) {
            xml.append("  <score status=\"").append(FAILED).append("\" errorCode=\"").append(UNKNOWN_LINE)
                    .append("\"/>\n");
        } else {
            Take take = Take.decode(ex.file("audio"));
            int rejection = take.rejection();
            if (rejection != 0) {
                xml.append("  <score status=\"2\" score=\"0\" linePoints=\"0\" rejectionCode=\"")
                        .append(rejection).append("\"/>\n");
            } else {
                appendScores(xml, take, line);
            }
        }
        xml.append("</speakResult>\n");
        byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
        results.put(id, bytes);
        ex.send(200, "text/xml; charset=utf-8", bytes);
    }

    /** Lays the line's words over the voiced stretch of the take and scores each one. */
    private static void appendScores(StringBuilder xml, Take take, JsonObject line) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement w : line.getAsJsonArray("words")) {
            words.add(w.getAsJsonObject());
        }
        double[] expected = new double[words.size()];
        double expectedTotal = 0;
        for (int i = 0; i < expected.length; i++) {
            expected[i] = expectedFrames(words.get(i));
            expectedTotal += expected[i];
        }
        int first = take.firstVoiced(), last = take.lastVoiced();
        // A take shorter than 60% of the line's expected length leaves its last words unheard.
        double span = Math.max(last - first + 1, 0.6 * expectedTotal);
        double speechDb = take.meanVoicedDb(first, last + 1);

        StringBuilder wordsXml = new StringBuilder();
        Map<String, Integer> sequences = new HashMap<>();
        double sum = 0;
        double at = first;
        for (int i = 0; i < words.size(); i++) {
            JsonObject word = words.get(i);
            int from = (int) Math.round(at);
            at += span * expected[i] / expectedTotal;
            int to = Math.max(from + 1, (int) Math.round(at));
            double voiced = take.voicedShare(from, to);
            double quieter = voiced == 0 ? 0 : speechDb - take.meanVoicedDb(from, to);
            double loudness = Math.max(0.3, Math.min(1, 1 - Math.max(0, quieter - 6) / 12));
            double score = voiced * loudness;
            sum += score;
            int status = score >= 0.75 ? GOOD : score >= 0.45 ? OKAY : BAD;
            int evaluation = score >= 0.45 ? CORRECT : voiced < 0.2 ? DELETION : SUBSTITUTION;
            String key = text(word, "wordInstanceID") + "/" + text(word, "wordRootID");
            int sequence = sequences.merge(key, 1, Integer::sum);
            wordsXml.append("    <word wordInstanceID=\"").append(text(word, "wordInstanceID"))
                    .append("\" wordRootID=\"").append(text(word, "wordRootID"))
                    .append("\" sequence=\"").append(sequence)
                    .append("\" status=\"").append(status)
                    .append("\" evaluation=\"").append(evaluation)
                    .append("\" startTime=\"").append(Math.min(from, take.frames()) * FRAME_MS)
                    .append("\" endTime=\"").append(Math.min(to, take.frames()) * FRAME_MS)
                    .append("\"/>\n");
        }
        double lineScore = words.isEmpty() ? 0 : sum / words.size();
        int pointsMax = line.has("pointsMax") ? line.get("pointsMax").getAsInt() : 10;
        xml.append("  <score status=\"").append(GRADED)
                .append("\" score=\"").append(String.format(Locale.US, "%.2f", lineScore))
                .append("\" grade=\"").append(grade(lineScore))
                .append("\" linePoints=\"").append(Math.round(lineScore * pointsMax))
                .append("\" errorCode=\"0\" rejectionCode=\"0\"/>\n");
        xml.append("  <words>\n").append(wordsXml).append("  </words>\n");
    }

    /** Frames a word takes when said at an even pace: 120 ms plus 55 ms a letter. */
    private static double expectedFrames(JsonObject word) {
        String text = text(word, "orthography");
        int letters = 0;
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                letters++;
            }
        }
        return (120 + 55 * letters) / (double) FRAME_MS;
    }

    private static String grade(double score) {
        return score >= 0.93 ? "A+" : score >= 0.80 ? "A" : score >= 0.70 ? "B+" : score >= 0.60 ? "B" : "C";
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : attr(e.getAsString());
    }

    private static String attr(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A decoded take: its samples and the level of each 20 ms frame. */
    static final class Take {
        private final short[] samples;
        private final double[] frameDb;
        private final double floorDb;
        private final double peakDb;
        private final double threshold;

        private Take(short[] samples) {
            this.samples = samples;
            frameDb = new double[samples.length / FRAME];
            for (int f = 0; f < frameDb.length; f++) {
                double sum = 0;
                for (int i = f * FRAME; i < (f + 1) * FRAME; i++) {
                    sum += (double) samples[i] * samples[i];
                }
                double rms = Math.sqrt(sum / FRAME);
                frameDb[f] = rms < 1 ? -100 : 20 * Math.log10(rms / 32768);
            }
            double[] sorted = frameDb.clone();
            Arrays.sort(sorted);
            floorDb = sorted.length == 0 ? -100 : sorted[sorted.length / 10];
            peakDb = sorted.length == 0 ? -100 : sorted[sorted.length - 1];
            threshold = Math.max(floorDb + VOICE_MARGIN_DB, peakDb - 30);
        }

        /** Decodes an Ogg/Speex file (one Speex frame a packet); what can't be read is no audio. */
        static Take decode(byte[] ogg) {
            List<byte[]> packets = oggPackets(ogg == null ? new byte[0] : ogg);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            if (packets.size() > 2 && new String(packets.get(0), 0, Math.min(8, packets.get(0).length),
                    StandardCharsets.US_ASCII).equals("Speex   ")) {
                byte[] header = packets.get(0);
                int rate = readInt(header, 36);
                int mode = readInt(header, 40);
                int channels = readInt(header, 48);
                SpeexDecoder decoder = new SpeexDecoder();
                decoder.init(mode, rate, channels, false);
                byte[] out = new byte[FRAME * 2 * 4 * Math.max(1, channels)];
                for (byte[] packet : packets.subList(2, packets.size())) {
                    try {
                        decoder.processData(packet, 0, packet.length);
                        int n = decoder.getProcessedData(out, 0);
                        pcm.write(out, 0, n);
                    } catch (StreamCorruptedException e) {
                        break;
                    }
                }
            }
            byte[] bytes = pcm.toByteArray();
            short[] samples = new short[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            return new Take(samples);
        }

        int frames() {
            return frameDb.length;
        }

        /** 0 when the take can be scored, else the rejection code. */
        int rejection() {
            if (frameDb.length == 0) {
                return EMPTY_FILE;
            }
            if (peakDb < SILENT_DB) {
                return TOO_QUIET;
            }
            int clipped = 0;
            for (short s : samples) {
                if (s >= 32000 || s <= -32000) {
                    clipped++;
                }
            }
            if (clipped > CLIPPED_SHARE * samples.length) {
                return TOO_LOUD;
            }
            if (peakDb - floorDb < MIN_SNR_DB) {
                return POOR_SNR;
            }
            if (longestVoicedRun() < MIN_WORD_FRAMES) {
                return JUNK_NOISE;
            }
            if (voiced(0) && voiced(1) && voiced(2)) {
                return TOO_EARLY;
            }
            return 0;
        }

        boolean voiced(int frame) {
            return frame >= 0 && frame < frameDb.length && frameDb[frame] > threshold;
        }

        int longestVoicedRun() {
            int longest = 0, run = 0;
            for (int f = 0; f < frameDb.length; f++) {
                run = voiced(f) ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
            return longest;
        }

        int firstVoiced() {
            for (int f = 0; f < frameDb.length; f++) {
                if (voiced(f)) {
                    return f;
                }
            }
            return 0;
        }

        int lastVoiced() {
            for (int f = frameDb.length - 1; f >= 0; f--) {
                if (voiced(f)) {
                    return f;
                }
            }
            return frameDb.length - 1;
        }

        /** Share of the frames from..to (frames past the take count as silent) that are voiced. */
        double voicedShare(int from, int to) {
            int voiced = 0;
            for (int f = from; f < to; f++) {
                if (voiced(f)) {
                    voiced++;
                }
            }
            return to > from ? voiced / (double) (to - from) : 0;
        }

        double meanVoicedDb(int from, int to) {
            double sum = 0;
            int n = 0;
            for (int f = from; f < to; f++) {
                if (voiced(f)) {
                    sum += frameDb[f];
                    n++;
                }
            }
            return n == 0 ? floorDb : sum / n;
        }

        /** The packets of an Ogg stream, in order (one logical stream). */
        private static List<byte[]> oggPackets(byte[] data) {
            List<byte[]> packets = new ArrayList<>();
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            int pos = 0;
            while (pos + 27 <= data.length && data[pos] == 'O' && data[pos + 1] == 'g' && data[pos + 2] == 'g'
                    && data[pos + 3] == 'S') {
                int segments = data[pos + 26] & 0xff;
                int body = pos + 27 + segments;
                for (int s = 0; s < segments; s++) {
                    int lacing = data[pos + 27 + s] & 0xff;
                    if (body + lacing > data.length) {
                        return packets;
                    }
                    packet.write(data, body, lacing);
                    body += lacing;
                    if (lacing < 255) {
                        packets.add(packet.toByteArray());
                        packet.reset();
                    }
                }
                pos = body;
            }
            return packets;
        }

        private static int readInt(byte[] b, int at) {
            return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
        }
    }
}
