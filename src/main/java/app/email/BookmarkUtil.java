/*
 * Keeps one process-wide bookmark list in a static field. The list is loaded from bookmarks.xml in
 * the app's files directory on first use and rewritten to that file in full after every add or
 * remove. Lookups match a bookmark by its token or by a normalized title with HTML tags, spaces,
 * commas, colons and hyphens removed. getBookmarks splits the list by whether a spec id or a topic
 * id is set, and expands a spec bookmark into one copy per matching entry. Every public method
 * loads on demand, so any of them may be called first.
 */
package app.email;

import A0.BookmarkFragment;
import app.model.Bookmark;
import app.model.Entry;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Utility class for managing recommendation bookmarks
 */
public abstract class BookmarkUtil {
    /**
     * Null means not loaded yet. After a successful load it holds the parsed bookmarks sorted by
     * their natural order, and addBookmark keeps it sorted.
     */
    private static List bookmarks = null;

    /**
     * Adds a recommendation to the list of bookmarks
     *
     * @param bookmark A Bookmark instance
     */
    public static void addBookmark(Context ctx, Bookmark bookmark) throws IOException, XmlPullParserException {
        if (null == bookmarks) {
            loadBookmarks(ctx);
        }
        // No duplicate check is made, so adding an equal bookmark twice stores and saves it twice.
        // The list is re-sorted before the whole file is rewritten.
        bookmarks.add(bookmark);
        Collections.sort(bookmarks);
        saveBookmarks(ctx);
    }

    /**
     * Get a list of bookmarked recommendations of a specific type
     *
     * @param bookmarkType Type of bookmark
     * @return A List of Bookmarks
     */
    public static List getBookmarks(Context ctx, BookmarkFragment.BookmarkType bookmarkType) throws IOException, XmlPullParserException {
        if (null == bookmarks) {
            loadBookmarks(ctx);
        }
        List bookmarkList = new ArrayList();
        List entries = new ArrayList();
        if (bookmarkType == BookmarkFragment.BookmarkType.Recommendations) {
            for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
                // A spec id of -1 means the bookmark has no spec. Titles are looked up exactly.
                // With two or more matching entries, the stored bookmark itself is left out and
                // each entry gets an expanded copy carrying that entry's spec id; for example, 3
                // matches give 3 copies. With zero or one match, the stored bookmark is returned
                // as is.
                if (bookmark.getSpecId() != -1) {
                    entries = SearchUtil.findEntriesExact(bookmark.getTitle());
                    if (entries.size() > 1) {
                        for (Entry e : (List<Entry>) entries) {
                            Bookmark book = bookmark.copy();
                            book.setSpecId(e.getSpecId());
                            book.setExpanded(true);
                            bookmarkList.add(book);
                        }
                    } else {
                        bookmarkList.add(bookmark);
                    }
                }
            }
        } else {
            for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
                // A bookmark with both a spec id and a topic id set appears in both kinds of list.
                if (bookmark.getTopicId() != -1) {
                    bookmarkList.add(bookmark);
                }
            }
        }
        // Only the returned list is sorted; the cached list and the expanded copies are not
        // written back.
        Collections.sort(bookmarkList);
        return bookmarkList;
    }

    /**
     * Tests that a bookmark with that title exists in our list
     *
     * @param sTitle Title of the entry to search for
     * @return True if recommendation is bookmarked, false otherwise
     */

    public static boolean containsTitle(Context ctx, String sTitle) throws IOException, XmlPullParserException {
        if (null == bookmarks) {
            loadBookmarks(ctx);
        }

        // An empty store answers false before any normalizing is done.
        if ((bookmarks == null)
                || (bookmarks.size() == 0)) {
            return false;
        }
        // Matches opening, closing and self-closing tags, with attributes whose values are
        // double-quoted, single-quoted or bare. Example: "<b>Blood-pressure:</b> screening" loses
        // its tags, then spaces, colon and hyphen, and becomes "Bloodpressurescreening".
        final String PATTERN_HTML = "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>";
        // A null sTitle throws NullPointerException here.
        String spTitle1 = sTitle.replaceAll(PATTERN_HTML, "");
        spTitle1 = spTitle1.replace(" ", "");
        spTitle1 = spTitle1.replace(",", "");
        spTitle1 = spTitle1.replace(":", "");
        spTitle1 = spTitle1.replace("-", "");
        for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
            String spTitle2 = bookmark.getTitle().replaceAll(PATTERN_HTML, "");
            spTitle2 = spTitle2.replace(" ", "");
            spTitle2 = spTitle2.replace(",", "");
            spTitle2 = spTitle2.replace(":", "");
            spTitle2 = spTitle2.replace("-", "");
            // Case-sensitive, and the first match ends the scan.
            if (spTitle1.equals(spTitle2)) {
                return true;

            }
        }

        return false;
    }

    /**
     * Tests that a recommendation is already bookmarked
     *
     * @param sTitle Title of the recommendation to search for
     * @param token  Token of the recommendation to search for
     * @return True if recommendation is bookmarked, false otherwise
     */

    public static boolean containsBookmark(Context ctx, String sTitle, String token) throws IOException, XmlPullParserException {
        if (null == bookmarks) {
            loadBookmarks(ctx);
        }

        // Each bookmark is tested first by token and then by normalized title, and the first hit
        // returns true.
        if ((bookmarks == null)
                || (bookmarks.size() == 0)) {
            return false;
        }

        if (bookmarks == null) {
            return false;
        }
        final String PATTERN_HTML = "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>";
        String spTitle1 = sTitle.replaceAll(PATTERN_HTML, "");
        spTitle1 = spTitle1.replace(" ", "");
        spTitle1 = spTitle1.replace(",", "");
        spTitle1 = spTitle1.replace(":", "");
        spTitle1 = spTitle1.replace("-", "");
        for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
            // A null or empty token skips the token test, so only the title can match.
            if (token != null && token.length() > 0) {
                if (bookmark.getToken().equals(token))
                    return true;
            }
            String spTitle2 = bookmark.getTitle().replaceAll(PATTERN_HTML, "");
            spTitle2 = spTitle2.replace(" ", "");
            spTitle2 = spTitle2.replace(",", "");
            spTitle2 = spTitle2.replace(":", "");
            spTitle2 = spTitle2.replace("-", "");

            // An empty normalized title, for example one made only of tags or " - ", never matches
            // by title, so blank stored titles cannot give a false hit.
            if (spTitle1 == null || spTitle1.length() <= 0)
                continue;

            if (spTitle1.equals(spTitle2)) {
                return true;

            }
        }
        return false;
    }

    /**
     * Removes a bookmark from the list
     *
     * @param bookmark Bookmark instance to remove
     */
    public static void removeBookmark(Context ctx, Bookmark bookmark) throws IOException, XmlPullParserException {
        Log.d("BookmarkUtil", "ENTER removeBookmark");
        Log.d("BookmarkUtil", bookmark.toString());
        if (null == bookmarks) {
            loadBookmarks(ctx);
        }
        Boolean exists = false;
        // List.remove(Object) drops the first element equal to the argument under Bookmark's
        // equals.
        bookmarks.remove(bookmark);

        // iCounter ends at the index of the first remaining bookmark whose raw title equals the
        // argument's title; the break stops it from moving further.
        int iCounter = 0;
        for (Bookmark bm : (List<Bookmark>) bookmarks) {

            Log.d("BookmarkUtil", "List Size" + bm);
            if (bm.getTitle().equals(bookmark.getTitle())) {
                exists = true;
                break;
            }
            iCounter = iCounter + 1;
        }

        if (exists) {
            // iCounter is an int, so this calls remove(int index), not remove(Object).
            bookmarks.remove(iCounter);
        }

        // The file is rewritten even when nothing was removed.
        saveBookmarks(ctx);
    }

    /**
     * Loads the bookmark list from a file
     *
     * @param ctx Context used to locate the bookmark file
     */
    private static void loadBookmarks(Context ctx) throws IOException, XmlPullParserException {

        // A missing file gives an empty list. Parse and read errors are logged and thrown, so a
        // partly read file is never cached.
        List loadedBookmarks = new ArrayList();

        // Pull-parsing events: a BOOKMARK start tag creates a new object, child tags fill it
        // through nextText, its end tag appends it, and the closing BOOKMARKS tag stops the loop.
        // All tag names are compared ignoring case, and unknown tags are skipped.
        XmlPullParser parser = Xml.newPullParser();
        Bookmark bookmark = null;

        File file = new File(ctx.getFilesDir(), "bookmarks.xml");

        if (file.exists()) {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                parser.setInput(fis, null);

                int eventType = parser.getEventType();
                boolean done = false;

                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    String name;

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            loadedBookmarks = new ArrayList();
                            break;

                        case XmlPullParser.START_TAG:
                            name = parser.getName();

                            if (name.equalsIgnoreCase("BOOKMARK")) {
                                bookmark = new Bookmark();
                            } else if (bookmark != null) {
                                if (name.equalsIgnoreCase("SPECID")) {
                                    // A non-numeric SPECID or TOPICID throws
                                    // NumberFormatException, which none of these catch blocks
                                    // handle, so it leaves every public caller unchanged.
                                    bookmark.setSpecId(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("TOPICID")) {
                                    bookmark.setTopicId(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("TITLE")) {
                                    bookmark.setTitle(parser.nextText());
                                } else if (name.equalsIgnoreCase("NEWGRADE")) {
                                    bookmark.setNewGrade(parser.nextText());
                                } else if (name.equalsIgnoreCase("TOKEN")) {
                                    bookmark.setToken(parser.nextText());
                                }
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            name = parser.getName();

                            // The next BOOKMARK start tag replaces the object, so each parsed
                            // bookmark is appended only once.
                            if (name.equalsIgnoreCase("BOOKMARK") && bookmark != null) {
                                loadedBookmarks.add(bookmark);
                            } else if (name.equalsIgnoreCase("BOOKMARKS")) {
                                done = true;
                            }

                            break;
                    }

                    eventType = parser.next();
                }

            } catch (FileNotFoundException ex) {
                // Opening can still fail after exists() returned true. That case is logged and not
                // thrown, so the empty list is cached.
                Log.e("BookmarkUtil", "setBookmarklist(): " + ex.getMessage(), ex);
            } catch (XmlPullParserException ex) {
                Log.e("BookmarkUtil", "setBookmarklist(): " + ex.getMessage(), ex);
                throw ex;
            } catch (IOException ex) {
                Log.e("BookmarkUtil", "setBookmarklist(): " + ex.getMessage(), ex);
                throw ex;
            } finally {
                if (fis != null) {
                    // An IOException from close is not caught and reaches the caller.
                    fis.close();
                }
            }
        }
        Collections.sort(loadedBookmarks);
        // The field is assigned only here, so a thrown parse or read error leaves it null and the
        // next call tries to load again.
        bookmarks = loadedBookmarks;
    }

    /**
     * Requires bookmarks to be loaded, which every caller does first. Write errors are only
     * logged, so after a failed save the in-memory list and the file can differ without the caller
     * knowing.
     */
    private static void saveBookmarks(Context context) {
        String fileName = "bookmarks.xml";
        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
        FileOutputStream fileos = null;
        try {
            // Opening the stream truncates any existing file before the new content is written.
            fileos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }
        Log.d("BookmarkUtil", "writeUsingXMLSerializer: ");
        final XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.startTag("", "BOOKMARKS");

            for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
                serializer.startTag("", "BOOKMARK");
                serializer.startTag("", "SPECID");
                // Ids are written in decimal, so an unset -1 is stored as "-1" and read back
                // unchanged.
                serializer.text(String.valueOf(bookmark.getSpecId()));
                serializer.endTag("", "SPECID");
                serializer.startTag("", "TOPICID");
                serializer.text(String.valueOf(bookmark.getTopicId()));
                serializer.endTag("", "TOPICID");
                serializer.startTag("", "TITLE");
                // The title goes in a CDATA section, so markup inside a title is kept literally;
                // the pull parser reports CDATA as text, so nextText reads it back.
                serializer.cdsect(bookmark.getTitle());
                serializer.endTag("", "TITLE");
                serializer.startTag("", "NEWGRADE");
                serializer.text(bookmark.getNewGrade());
                serializer.endTag("", "NEWGRADE");
                serializer.startTag("", "TOKEN");
                serializer.text(bookmark.getToken());
                serializer.endTag("", "TOKEN");
                serializer.endTag("", "BOOKMARK");
            }
            serializer.endTag("", "BOOKMARKS");
            serializer.endDocument();
            serializer.flush();
            // The stream is closed again in finally; a second close on a FileOutputStream has no
            // effect.
            fileos.close();


        } catch (IllegalArgumentException e) {
            Log.e("BookmarkUtil", e.getMessage(), e);
        } catch (IllegalStateException e) {
            Log.e("BookmarkUtil", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("BookmarkUtil", e.getMessage(), e);
        } finally {
            if (fileos != null) {
                try {
                    fileos.close();
                } catch (IOException e) {
                    Log.e("BookmarkUtil", e.getMessage(), e);
                }
            }
        }
    }
}
