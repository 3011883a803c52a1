/*
 * Parses an XML property list into plain Java objects. A dict becomes a HashMap<String,Object>, an
 * array becomes an ArrayList<Object>, and scalar tags become Integer, String, Boolean, byte[],
 * Date or Float. parse walks pull-parser events while keeping a stack of open containers, and adds
 * each value to the container on top under the latest key text when that container is a map. The
 * first container becomes root. Errors are printed rather than thrown, leaving root null or partly
 * filled.
 */
package com.elvitec.athan.util;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public class PListParser {

    /**
     * Tag names, which parse matches case-insensitively.
     */
    public class PListConstants {
        public static final String TAG_PLIST = "plist";
        public static final String TAG_PLIST_ARRAY = "array";
        public static final String TAG_DICT = "dict";
        public static final String TAG_KEY = "key";
        public static final String TAG_INTEGER = "integer";
        public static final String TAG_STRING = "string";
        public static final String TAG_BOOL_FALSE = "false";
        public static final String TAG_BOOL_TRUE = "true";
        public static final String TAG_DATA = "data";
        public static final String TAG_DATE = "date";
        public static final String TAG_REAL = "real";
    }

    /**
     * Thrown by parse when any element appears before the plist element. It is caught and printed
     * inside parse.
     */
    public class PListInvalidException extends Exception {
        private static final long serialVersionUID = 1L;

        public PListInvalidException(String message) {
            super(message);
        }

    }

    /**
     * Containers still open during parsing. parse creates a fresh stack each call, but root is set
     * only while null, so a second parse on the same instance keeps the first root.
     */
    public Stack<Object> stack = null;
    public Object root = null;
    public Boolean isValidPList = false;

    /**
     * Failures to open the file are printed and leave root null.
     */
    public PListParser(Context context, File assetFile) {
        try {
            InputStream is = new FileInputStream(assetFile);

            parse(is);

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream is not closed here, so the caller keeps ownership of it.
     */
    public PListParser(InputStream is) {
        parse(is);
    }

    public PListParser(Context context, String assetFilePath) {
        try {
            InputStream is = context.getAssets().open(assetFilePath);

            parse(is);

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void pushObjectToTopContainer(String key, Object elem){
        if (!stack.empty()) {
            Object top = stack.peek();

            if (top != null) {
                if (top.getClass() == ArrayList.class) {
                    ((ArrayList<Object>) top).add(elem);
                } else if (top.getClass() == HashMap.class) {
                    ((HashMap<String, Object>) top).put(key, elem);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static Date parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return new Date(Date.parse(text));
        }
    }

    public void parse(InputStream is) {
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(is, null);
            int eventType = xmlParser.getEventType();
            stack = new Stack<Object>();
            boolean done = false;
            String currentTag = null;
            // last <key> text, used as the dictionary key for the next value
            String key = null;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = xmlParser.getName();
                        // The plist element only sets the flag. The break skips the root
                        // assignment below.
                        if (currentTag.equalsIgnoreCase(PListConstants.TAG_PLIST)) {
                            isValidPList = true;
                            break;
                        } else {
                            if (!isValidPList) {
                                throw new PListInvalidException("File not valid PList.");
                            }
                        }

                        if (currentTag.equalsIgnoreCase(PListConstants.TAG_DICT)) {
                            HashMap<String, Object> stackTop = new HashMap<String, Object>();
                            pushObjectToTopContainer(key, stackTop);
                            stack.push(stackTop);
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {
                            ArrayList<Object> stackTop = new ArrayList<Object>();
                            pushObjectToTopContainer(key, stackTop);
                            stack.push(stackTop);
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_KEY)) {
                            // nextText leaves the parser on this element's END_TAG, and next()
                            // then steps past it. So the END_TAG case only ever sees dict, array
                            // and plist closings.
                            key = xmlParser.nextText();
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_INTEGER)) {
                            // The text is not trimmed here, unlike real, so surrounding whitespace
                            // causes a NumberFormatException that ends the parse.
                            pushObjectToTopContainer(key, new Integer(xmlParser.nextText()));
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_STRING)) {
                            pushObjectToTopContainer(key, xmlParser.nextText());
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_BOOL_FALSE)) {
                            pushObjectToTopContainer(key, false);
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_BOOL_TRUE)) {
                            pushObjectToTopContainer(key, true);
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_DATA)) {
                            // Stores the bytes of the element text in the platform default
                            // charset, as is.
                            pushObjectToTopContainer(key, xmlParser.nextText().getBytes());
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_DATE)) {
                            pushObjectToTopContainer(key, parseDate(xmlParser.nextText()));
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_REAL)) {
                            pushObjectToTopContainer(key, new Float(Float.parseFloat(xmlParser.nextText().trim())));
                        }

                        // If the first element after plist is a scalar, the stack is empty and
                        // peek throws, ending the parse through the catch.
                        if (this.root == null) {
                            root = stack.peek();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = xmlParser.getName();

                        // The empty check keeps an unbalanced closing tag from throwing.
                        if (currentTag.equalsIgnoreCase(PListConstants.TAG_DICT) || currentTag.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {
                            if (!stack.empty()) {
                                stack.pop();
                            }
                        } else if (currentTag.equalsIgnoreCase(PListConstants.TAG_PLIST)) {
                            // Stops the loop even if more content follows the closing plist tag.
                            done = true;
                        }

                        break;
                }

                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
