/*
 * Saves lists of call and SMS entries as XML files under an external-storage folder and parses
 * them back with a pull parser. Both writers work the same way: a file named from the current time
 * replaces any file of that name, a root element carries a count attribute, and each entry becomes
 * a log element with one child per field. They return the number written, or 0 after a failure
 * that also deletes the partial file. The readers rebuild entries between log start and end tags,
 * and readCallLogHeader reads only the call-log root attributes.
 */
package com.alnozo.util;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.alnozo.model.FileEntry;
import com.alnozo.model.FileRecord;

public class XmlLogStore {

    private static OnLogsSavedListener logListener;

    /**
     * An empty list still writes a root with count 0; a null list throws inside the try, so the
     * method returns 0 and deletes the file.
     */
    public static int writeCallLog(List<FileEntry> list) {
        FileOutputStream fos = null;
        int count = 0;
        long now = System.currentTimeMillis();
        // The pattern uses hyphens in the time part and adds no extension; two writes in the same
        // second map to the same name, and the later one replaces the earlier file.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH-mm-ss");
        final String dateFileName = formatter.format(new Date(now));
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Cleanify/Call/");
        if (!dir.exists())
            dir.mkdirs();
        File f = new File(dir, dateFileName);
        if (f.exists())
            f.delete();

        // On failure fos stays null and writing goes on; at the latest fos.close() then throws, so
        // the catch below returns 0 and removes the file.
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            serializer.startTag("", "call_log");
            // The count comes from list.size() before any entry is written, and date is the same
            // millisecond value used for the file name; readCallLogHeader reads these two
            // attributes by position, so their order must stay count then date.
            serializer.attribute("", "count", String.valueOf(list.size()));
            serializer.attribute("", "date", now + "");

            for (FileEntry entry : list) {
                serializer.startTag("", "log");
                serializer.startTag("", "type");
                // Numbers become text through + "", so type 2 and date 1234 are stored as the
                // strings 2 and 1234 and parsed back by readCallLog.
                serializer.text(entry.type + "");
                serializer.endTag("", "type");
                serializer.startTag("", "date");
                serializer.text(entry.date + "");
                serializer.endTag("", "date");
                serializer.startTag("", "number");
                serializer.text(entry.number);
                serializer.endTag("", "number");
                serializer.endTag("", "log");
                count++;
            }

            serializer.endTag("", "call_log");

            serializer.endDocument();
            serializer.flush();
            fos.close();

            if (logListener != null)
                logListener.onLogsSaved(count);
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing is saved: close and remove the partial file.
            count = 0;
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ignored) {
            }
            f.delete();
        }
        return count;
    }

    /**
     * Returns every entry closed by a log end tag before the first parse error; a missing file
     * yields an empty list, and a bad number stops parsing but keeps the entries already added.
     */
    public static List<FileEntry> readCallLog(String path) {
        List<FileEntry> list = new ArrayList<FileEntry>();
        try {
            InputStream input = new FileInputStream(path);
            XmlPullParserFactory pullParserFactory;
            try {
                // data is null only before the first start tag; every start tag resets it to an
                // empty string, and fields are read only after a log tag, so the prefix adds
                // nothing and <type>2</type> parses as 2.
                String data = null;
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(input, "UTF-8");

                int eventType = -1;
                // add is never reset, so after the first log tag any type, date or number tag is
                // read into the current entry, even one outside a log element.
                boolean add = false;
                FileEntry entry = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    eventType = parser.next();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if (tagName.equalsIgnoreCase("log")) {
                                entry = new FileEntry();
                                add = true;
                            }
                            if (add) {
                                if (tagName.equalsIgnoreCase("type")) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its end tag, so the END_TAG case never sees these child
                                    // tags; a non-numeric type throws and ends the whole parse.
                                    entry.type = Integer.parseInt(data + parser.nextText());
                                } else if (tagName.equalsIgnoreCase("date")) {
                                    entry.date = Long.parseLong(data + parser.nextText());
                                } else if (tagName.equalsIgnoreCase("number")) {
                                    entry.number = (data + parser.nextText());
                                }
                            }
                            data = new String();
                            break;
                        case XmlPullParser.TEXT:
                            break;

                        case XmlPullParser.END_TAG:
                            String name = parser.getName();
                            if (name.equalsIgnoreCase("log")) {
                                // An entry is kept only when its log element closes; a file cut
                                // off inside a log drops that last entry.
                                list.add(entry);
                                Log.d("XMLUtils", "Add " + list.size() + entry.number);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike writeCallLog, the root has no date attribute, and the returned count is list.size(),
     * assigned only after the file is closed, so any failure returns 0.
     */
    public static int writeSmsLog(List<FileRecord> list) {
        FileOutputStream fos = null;
        long now = System.currentTimeMillis();
        // This pattern has an extra hyphen before the hour, so SMS file names differ in shape from
        // call-log ones.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd -HH-mm-ss");
        final String dateFileName = formatter.format(new Date(now));
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Cleanify/Sms/");
        if (!dir.exists())
            dir.mkdirs();
        File f = new File(dir, dateFileName);
        if (f.exists())
            f.delete();

        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        XmlSerializer serializer = Xml.newSerializer();
        int result = 0;
        try {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            serializer.startTag("", "sms_log");
            serializer.attribute("", "count", String.valueOf(list.size()));

            for (FileRecord entry : list) {
                serializer.startTag("", "log");

                serializer.startTag("", "number");
                // String concatenation turns a null address into the text null, which readSmsLog
                // then returns as that four-letter string.
                serializer.text(entry.address + "");
                serializer.endTag("", "number");

                serializer.startTag("", "date");
                serializer.text(entry.date + "");
                serializer.endTag("", "date");

                Log.e("...", entry.body + "");
                serializer.startTag("", "body");
                // If writing the body throws, a single space is written instead so the entry keeps
                // its body element.
                try {
                    serializer.text(entry.body + "");
                } catch (Exception e) {
                    serializer.text(" ");
                }
                serializer.endTag("", "body");

                serializer.startTag("", "type");
                serializer.text(entry.type + "");
                serializer.endTag("", "type");


                serializer.endTag("", "log");
            }

            serializer.endTag("", "sms_log");

            serializer.endDocument();
            serializer.flush();
            fos.close();

            result = list.size();

        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing is saved: close and remove the partial file.
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ignored) {
            }
            f.delete();
        }
        return result;
    }

    /**
     * Holds the two root attributes of a call-log file: the entry count and the save time in
     * milliseconds, as written by writeCallLog.
     */
    public static class CallLogHeader {
        public int count;
        public long date;
    }

    /**
     * Stops at the first call_log start tag and reads attribute 0 as the count and 1 as the date,
     * matching the writer's order; a file without that tag, an SMS file, a missing file or a
     * non-numeric attribute all give null.
     */
    public static CallLogHeader readCallLogHeader(String path) {
        try {
            InputStream input = new FileInputStream(path);
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(input, "UTF-8");

            int eventType = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equals("call_log")) {
                            CallLogHeader header = new CallLogHeader();
                            header.count = Integer.parseInt(parser
                                    .getAttributeValue(0));
                            header.date = Long.parseLong(parser
                                    .getAttributeValue(1));
                            input.close();
                            return header;
                        }
                }
            }
            input.close();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Works like readCallLog for SMS entries, except that a non-numeric type is ignored, so the
     * entry keeps its default type and is still added; a bad date still ends the parse with the
     * entries gathered so far.
     */
    public static List<FileRecord> readSmsLog(String path) {
        List<FileRecord> list = new ArrayList<FileRecord>();
        try {
            InputStream input = new FileInputStream(path);
            XmlPullParserFactory pullParserFactory;
            try {
                String data = null;
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(input, "UTF-8");

                int eventType = -1;
                boolean add = false;
                FileRecord entry = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    eventType = parser.next();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if (tagName.equalsIgnoreCase("log")) {
                                entry = new FileRecord();
                                add = true;
                            }
                            if (add) {
                                if (tagName.equalsIgnoreCase("number")) {
                                    entry.address = (data + parser.nextText());
                                } else if (tagName.equalsIgnoreCase("date")) {
                                    entry.date = Long.parseLong(data + parser.nextText());
                                } else if (tagName.equalsIgnoreCase("body")) {
                                    // A body saved as a single space after a write error comes
                                    // back as that space.
                                    entry.body = (data + parser.nextText());
                                } else if (tagName.equalsIgnoreCase("type")) {
                                    String typeText = data + parser.nextText();
                                    try {
                                        entry.type = Integer.parseInt(typeText);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                            data = new String();
                            break;
                        case XmlPullParser.TEXT:
                            break;

                        case XmlPullParser.END_TAG:
                            String name = parser.getName();
                            if (name.equalsIgnoreCase("log")) {
                                list.add(entry);
                                Log.d("XMLUtils", "Add " + list.size() + entry.address);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Receives the number of call entries written, once the file has been closed.
     */
    public interface OnLogsSavedListener {
        void onLogsSaved(int finishCalls);
    }
}
