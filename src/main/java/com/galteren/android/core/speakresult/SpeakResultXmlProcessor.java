package com.galteren.android.core.speakresult;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.HttpClientHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * Turns speak-result XML from a stream, string, URL or local file into a SpeakResult. Each entry
 * point returns null instead of throwing when reading or parsing fails.
 */
public class SpeakResultXmlProcessor {
    /**
     * this method parses the xml and return the SpeakResult object based on the
     * data found in xml
     * 
     * @param data
     *        inputstream
     * @return SpeakResult object
     */
    public SpeakResult parseXml(InputStream data) {
        // Stays null if the parser throws IllegalArgumentException or EcException.
        SpeakResult result = null;
        
        try {
            SpeakResultXmlPullParser pull = new SpeakResultXmlPullParser();
            result = pull.parse(data);
        } catch (IllegalArgumentException e) {
            Log.e("SpeakResult", "illegal argument error");
            e.printStackTrace();
        } catch (EcException e) {
            Log.e("SpeakResult", "EcException");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * this method parses the xml and return the SpeakResult object based on the
     * data found in xml
     * 
     * @param uri
     *        Uri object containing the speak result url or local file
     * @return SpeakResult object
     */
    public SpeakResult parseXml(Uri uri) {
        SpeakResult speakResult = null;
        InputStream stream = null;
        
        // http and https URIs are downloaded. Anything else is opened as a local file: a file: URI
        // by its path, any other by the whole URI string.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            AndroidHttpClient httpClient = null;
            HttpResponse httpResponse;
            
            try {
                httpClient = HttpClientHelper.open(null);
                
                HttpGet headMethod = new HttpGet(uri.toString());
                httpResponse = HttpClientHelper.executeWithRetries(httpClient, headMethod);
                HttpEntity entity = httpResponse.getEntity();
                
                // Only a 200 response with a body is parsed. Any other status, or an exception,
                // falls through with stream still null, so the method returns null.
                if (httpResponse.getStatusLine().getStatusCode() == 200 && entity != null) {
                    String xmlString = extractResultXmlString(entity);
                    // Returns from inside the try, and the finally block still closes the client.
                    return parseXml(xmlString);
                }
            } catch (ClientProtocolException e) {
                Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "ClientProtocolException on parsing " + uri);
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "IOException on parsing " + uri);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "IllegalStateException on parsing " + uri);
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "IllegalArgumentException on parsing " + uri);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "Exception on parsing " + uri);
                e.printStackTrace();
            } finally {
                httpClient.close();
            }
        } else {
            try {
                // A missing file leaves stream null, so the method returns null.
                stream = new FileInputStream(new File("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        if (stream != null) {
            speakResult = parseXml(stream);
            
            // The stream is closed after parsing, whether or not a result was produced.
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return speakResult;
    }
    
    /**
     * this method parses the xml and return the SpeakResult object based on the
     * data found in xml
     * 
     * @param xmlString
     *        The string containing the xml to parse
     * @return SpeakResult object
     */
    public SpeakResult parseXml(String xmlString){
        SpeakResult result = null;
        
        try {
            SpeakResultXmlPullParser pull = new SpeakResultXmlPullParser();
            result = pull.parse(new StringReader(xmlString));
        } catch (IllegalArgumentException e) {
            Log.e("SpeakResult", "illegal argument error");
            e.printStackTrace();
        } catch (EcException e) {
            Log.e("SpeakResult", "EcException");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Method returns String content of HttpEntity object, or null if the
     * content could not be read
     * 
     * @param resEntity
     *        the entity to read
     * @return the content as a String
     */
    public String extractResultXmlString(HttpEntity resEntity) {
        // Stays null if getContent or reading throws.
        String resultXml = null;
        InputStream in = null;

        try {
            in = resEntity.getContent();
            // Decodes with the platform default charset.
            InputStreamReader r = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(r);
            StringBuilder sb = new StringBuilder();

            int b = 0;
            
            // Reads one char at a time. The BufferedReader keeps this from reaching the underlying
            // stream for every char.
            while ((b = br.read()) != -1) {
                sb.append((char) b);
            }
            
            resultXml = sb.toString();
            
            // A mismatch is only logged, and the string is returned either way. getContentLength
            // is negative when the length is unknown, so such responses always log.
            if (resultXml.length() != resEntity.getContentLength()) {
                Log.e(SpeakResult.class.getSimpleName(), "Retrieved xml is not equal to entity content length : " + resultXml.length() + "!=" + resEntity.getContentLength() + " ");
            }
        
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The entity stream is closed even when reading fails.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resultXml;
    }
}
