/*
 * Keeps the app's bookmarks in a static, sorted in-memory list that is loaded lazily from
 * bookmarks.xml in the app's files directory and rewritten in full after each change. Every method
 * that reads or changes bookmarks, apart from getBookmarklist, first calls setBookmarklist if the
 * list is still null, so the file is parsed once per process. Queries filter the list by tab type
 * or compare normalized titles and tokens. bookmark and removeBookmark change the shared list
 * first and then call writeUsingXMLSerializer, so the file always mirrors the list's current
 * order.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import A0.BookmarkFragment;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomBean;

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

public class BookmarkUtil {
	/**
	 * Both setBookmarklist and writeUsingXMLSerializer resolve this name against the context's
	 * files directory, so they read and write the same file.
	 */
	private static final String  BOOKMARK_FILE_NAME  = "bookmarks.xml";
	/**
	 * Shared cache for all callers; null means not loaded yet, while an empty list means loaded
	 * but nothing is stored.
	 */
	private static List<BookmarkBean> bookmarklist;
	private static final String TAG = "BookmarkUtil";

	/*
	 * Fills the List when required
	 */
	private static void setBookmarklist(Context context) throws FileNotFoundException, XmlPullParserException, IOException {
		// If the file does not exist, the cache becomes an empty list, so later calls never try to
		// read the file again.
		FileInputStream fileinoputstream = null;
		List<BookmarkBean> bookmarkBeanList = new ArrayList<BookmarkBean>();
		BookmarkBean bookmarkBean = null;
		XmlPullParser pullparser = Xml.newPullParser();
		File xmlfile = new File(context.getFilesDir(), BOOKMARK_FILE_NAME);

		if (xmlfile.exists()) {
			try {
				fileinoputstream = new FileInputStream(xmlfile);
				pullparser.setInput(fileinoputstream, null);

				int eventType = pullparser.getEventType();

				boolean done = false;
				// Loop and pull data until end of file
				while (eventType != XmlPullParser.END_DOCUMENT && !done) {
					String name;
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							// START_DOCUMENT is the parser's first event, so this only resets the
							// list before any bookmark is read.
							bookmarkBeanList = new ArrayList<BookmarkBean>();
							break;

						case XmlPullParser.START_TAG:
							name = pullparser.getName();
							// Tags match case-insensitively; child tags seen before the first
							// BOOKMARK are ignored because no bean exists yet.
							if (name.equalsIgnoreCase("BOOKMARK")) {
								bookmarkBean = new BookmarkBean();
							} else if (bookmarkBean != null) {
								if (name.equalsIgnoreCase("SPECID")) {
									// A non-numeric SPECID or TOPICID makes Integer.parseInt throw
									// NumberFormatException, which the catch clauses below do not
									// handle.
									bookmarkBean.setSpecRecomId(Integer.parseInt(pullparser.nextText()));
								} else if (name.equalsIgnoreCase("TOPICID")) {
									bookmarkBean.setTopicId(Integer.parseInt(pullparser.nextText()));
								} else if (name.equalsIgnoreCase("TITLE")) {
									bookmarkBean.setBookmarkTitle(pullparser.nextText());
								} else if (name.equalsIgnoreCase("NEWGRADE")) {
									bookmarkBean.setNewGradeDef(pullparser.nextText());
								} else if (name.equalsIgnoreCase("TOKEN")) {
									bookmarkBean.setToken(pullparser.nextText());
								}

							}
							break;

						case XmlPullParser.END_TAG:
							name = pullparser.getName();
							if (name.equalsIgnoreCase("BOOKMARK") && bookmarkBean != null) {
								bookmarkBeanList.add(bookmarkBean);
							} else if (name.equalsIgnoreCase("BOOKMARKS")) {
								// Closing BOOKMARKS ends the loop, so any content after the root
								// is never read.
								done = true;
							}
							break;
					}
					eventType = pullparser.next();
				}
			} catch (FileNotFoundException e) {
				// The exception is logged and rethrown before the cache is assigned, so a failed
				// first load leaves it null and the next call tries again.
				Log.e(TAG, "setBookmarklist(): " + e.getMessage(), e);
				throw e;
			} catch (XmlPullParserException e) {
				Log.e(TAG, "setBookmarklist(): " + e.getMessage(), e);
				throw e;
			} catch (IOException e) {
				Log.e(TAG, "setBookmarklist(): " + e.getMessage(), e);
				throw e;
			} finally {
				if (fileinoputstream != null) {
					fileinoputstream.close();
				}
			}
		}
		// Sorting uses BookmarkBean's natural ordering; bookmark re-sorts after each insert to
		// keep that order.
		Collections.sort(bookmarkBeanList);
		bookmarklist = bookmarkBeanList;
	}

	/*
	 * Fetches bookmarks of the given type (reading once from file)
	 */
	public static List<BookmarkBean> getBookmarksByType(Context context, BookmarkFragment.BookmarkType tabName)
			throws FileNotFoundException, XmlPullParserException, IOException {
		if (bookmarklist == null) {
			setBookmarklist(context);
		}
		List<BookmarkBean> bookmarks =  new ArrayList<BookmarkBean>();
		List<SpecRecomBean> recommendations = new ArrayList<SpecRecomBean>();
		String title = "";
		// An id of -1 marks "not this kind", so a bean with both ids set shows up on both tabs.
		if (tabName == BookmarkFragment.BookmarkType.Recommendations) {
			for (BookmarkBean b : bookmarklist) {
				if (b.getSpecRecomId() != -1) {
					title = b.getBookmarkTitle();
					recommendations = SearchUtil.getbookmark(title);
					// A title that search resolves to several recommendations gives one copy per
					// match, e.g. 3 matches give 3 entries, each with that match's id and the
					// more-than-one flag; 0 or 1 match keeps the stored bean as it is.
					if (recommendations.size()>1) {
						for (SpecRecomBean recomBean : recommendations) {
							BookmarkBean bookmarkBean = b.copy();
							bookmarkBean.setSpecRecomId(recomBean.getSpecRecomId());
							bookmarkBean.setMoreThenOne(true);
							bookmarks.add(bookmarkBean);
						}
					} else {
						bookmarks.add(b);
					}
				}
			}
		} else {
			for (BookmarkBean b : bookmarklist) {
				if (b.getTopicId() != -1) {
					bookmarks.add(b);
				}
			}
		}
		Collections.sort(bookmarks);
		return bookmarks;
	}

	/**
	 * Returns the cache itself without loading it, so it is null until another method has loaded
	 * the file, and changes made by the caller change the shared list.
	 */
	public static List<BookmarkBean> getBookmarklist() {
		return bookmarklist;
	}

	/*
	 * Checks if Topic is bookmarked
	 */
	public static boolean isTopicBookmarked(Context context, String string, String token)
			throws FileNotFoundException, XmlPullParserException, IOException {
		if (bookmarklist == null) {
			setBookmarklist(context);
		}
		if (bookmarklist == null || bookmarklist.size() == 0) {
			return false;
		} else {
			if (bookmarklist == null) {
				return false;
			}
			// Normalizes by removing markup tags, then spaces, commas, colons and hyphens, e.g.
			// "<b>Heart-Rate: 1, 2</b>" becomes "HeartRate12"; stored titles are normalized the
			// same way below.
			string = string.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "")
					.replace(" ", "")
					.replace(",", "")
					.replace(":", "")
					.replace("-", "");
			for (BookmarkBean b : bookmarklist) {
				// A non-empty token is checked first, so a token match returns true even when the
				// titles differ.
				if (null != token && token.length() > 0) {
					if (b.getToken().equals(token)) {
						return true;
					}
				}
				// An input that normalizes to an empty string can only match by token, never by
				// title.
				if (string.length() > 0
						&& string.equals(b.getBookmarkTitle()
								.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "").replace(" ", "")
								.replace(",", "").replace(":", "")
								.replace("-", ""))) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Checks if Recommendation is bookmarked
	 */
	public static boolean isRecommendationBookmarked(Context context, String string)
			throws FileNotFoundException, XmlPullParserException, IOException {
		if (bookmarklist == null) {
			setBookmarklist(context);
		}
		if (bookmarklist == null || bookmarklist.size() == 0) {
			return false;
		} else {
			string = string
					.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "").replace(" ", "")
					.replace(",", "").replace(":", "")
					.replace("-", "");
			for (BookmarkBean b : bookmarklist) {
				// Unlike isTopicBookmarked, there is no empty-string guard, so an input that
				// normalizes to "" matches any stored title that also normalizes to "".
				if (string.equals(b.getBookmarkTitle()
						.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "").replace(" ", "")
						.replace(",", "").replace(":", "")
						.replace("-", ""))) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Bookmarks Topic/Recommendation
	 */
	public static void bookmark(Context context, BookmarkBean bookmarkBean)
			throws FileNotFoundException, XmlPullParserException, IOException {
		if (bookmarklist == null) {
			setBookmarklist(context);
		}
		// No duplicate check is made, so bookmarking the same item twice stores and writes it
		// twice.
		bookmarklist.add(bookmarkBean);
		Collections.sort(bookmarklist);
		writeUsingXMLSerializer(context);
	}

	/*
	 * Removes Bookmarked Topic/Recommendation
	 */
	public static void removeBookmark(Context context, BookmarkBean bookmarkBean)
			throws FileNotFoundException, XmlPullParserException, IOException {
		Log.d(TAG, "ENTER removeBookmark");
		Log.d(TAG, bookmarkBean.toString());
		if (bookmarklist == null) {
			setBookmarklist(context);
		}
		// This removal relies on BookmarkBean.equals; the loop that follows also removes the first
		// remaining bean whose title is exactly equal (not normalized), so one call can drop up to
		// two entries.
		bookmarklist.remove(bookmarkBean);
		int i = 0;
		boolean remove = false;
		for (BookmarkBean bookmarkBean2 : bookmarklist) {
			Log.d(TAG, "List Size" + bookmarkBean2);
			if (bookmarkBean2.getBookmarkTitle().equals(bookmarkBean.getBookmarkTitle())) {
				remove = true;
				break;
			} else {
				i++;
			}
		}
		if (remove)
			bookmarklist.remove(i);
		writeUsingXMLSerializer(context);
	}

	/*
	 * Writes Bookmarks to file
	 */
	private static void writeUsingXMLSerializer(Context context) {
		// Opening the stream truncates the file, and the whole list is then written again in its
		// current order.
		File file = new File(context.getFilesDir().getAbsolutePath(), BOOKMARK_FILE_NAME);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
		}

		Log.d(TAG, "writeUsingXMLSerializer: ");
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileOutputStream,"UTF-8");
			serializer.startDocument("UTF-8", null);
			// The empty string is the namespace passed to every tag; the element names and nesting
			// match what setBookmarklist parses.
			String tag = "";
			String attribute = "BOOKMARKS";
			serializer.startTag(tag, attribute);
			// create bookmark tag for each bookmark
			for (BookmarkBean bookmarkBean : bookmarklist) {
				tag = "";
				String subAttribute = "BOOKMARK";

				serializer.startTag(tag, subAttribute);
				tag = "";
				attribute = "SPECID";
				serializer.startTag(tag, attribute);
				// Ids are written as decimal text, so -1 is stored for an id the bookmark does not
				// have and is read back as -1.
				serializer.text(String.valueOf(bookmarkBean.getSpecRecomId()));
				serializer.endTag(tag, attribute);

				tag = "";
				attribute = "TOPICID";
				serializer.startTag(tag, attribute);
				serializer.text(String.valueOf(bookmarkBean.getTopicId()));
				serializer.endTag(tag, attribute);

				tag = "";
				attribute = "TITLE";
				serializer.startTag(tag, attribute);
				// The title goes into a CDATA section, so markup inside it stays literal text and
				// is restored by nextText on reading.
				serializer.cdsect(bookmarkBean.getBookmarkTitle());
				serializer.endTag(tag, attribute);

				tag = "";
				attribute = "NEWGRADE";
				serializer.startTag(tag, attribute);
				serializer.text(bookmarkBean.getNewGradeDef());
				serializer.endTag(tag, attribute);

				tag = "";
				attribute = "TOKEN";
				serializer.startTag(tag, attribute);
				serializer.text(bookmarkBean.getToken());
				serializer.endTag(tag, attribute);

				tag = "";
				attribute = "BOOKMARK";
				serializer.endTag(tag, attribute);
			}

			tag = "";
			attribute = "BOOKMARKS";
			serializer.endTag(tag, attribute);
			serializer.endDocument();
			// write xml data into the FileOutputStream
			serializer.flush();
			fileOutputStream.close();
		} catch (IllegalArgumentException e) {
			// Errors are only logged and not rethrown, so bookmark and removeBookmark return
			// normally even when the file was not written, and the in-memory list keeps the
			// change.
			Log.e(TAG, e.getMessage(), e);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
