/*
 * Builds a multipart/form-data request body on a caller's stream. Each writeField or writeFile
 * call adds one part that opens with a "--boundary" line. close() writes the final "--boundary--"
 * delimiter and then closes the stream, so it must be the last call. Header text is written as
 * UTF-8 bytes, while file content is copied byte for byte.
 */
package com.galteren.android.core.audio.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes a multipart/form-data request body: text fields, then files. close() ends the body
 * and closes the stream.
 */
public class RequestWriter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Multipart parts and headers need CRLF line endings, not a bare newline.
     */
    private static final String CRLF = "\r\n";

    private final OutputStream out;
    private final String boundary;

    public RequestWriter(OutputStream out, String boundary) {
        this.out = out;
        this.boundary = boundary;
    }

    /** The Content-Type header value for a body with this boundary. */
    public static String contentType(String boundary) {
        // For example, the boundary "abc123" gives "multipart/form-data; boundary=abc123". The
        // same boundary must be given to the writer, or the parts will not be recognised.
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, String value) throws IOException {
        // The empty line (two CRLFs) separates the part's headers from its value. The trailing
        // CRLF ends the value before the next delimiter.
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + value + CRLF);
    }

    public void writeFile(String name, File file, String contentType) throws IOException {
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: " + contentType + CRLF + CRLF);
        InputStream in = new FileInputStream(file);
        try {
            // The file is copied in 4096-byte chunks, so it is never held in memory whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The file is closed even when reading or writing fails partway.
            in.close();
        }
        // Ends the file bytes so the next delimiter starts on its own line.
        write(CRLF);
    }

    public void close() throws IOException {
        // The closing delimiter carries a trailing "--". Without it the receiver cannot tell where
        // the body ends.
        write("--" + boundary + "--" + CRLF);
        out.close();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(UTF_8));
    }
}
