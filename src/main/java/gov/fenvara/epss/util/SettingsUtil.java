/*
 * Keeps bookmarks in a static list mirrored to settingslist.xml in the app's files directory.
 * getBookmarksByType, bookmark and removeBookmark load the file through setSettingList on first
 * use; bookmark and removeBookmark then change the list and rewrite the whole file through
 * writeUsingXMLSerializer. getSettingList returns null until one of those has loaded. Reader and
 * writer share one format: a BOOKMARKS root holding BOOKMARK elements, each with SPECID, TOPICID,
 * TITLE, NEWGRADE and TOKEN children.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import gov.fenvara.epss.Settings.SettingsListFragment;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;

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

public class SettingsUtil {
	private static final String TAG="SettingsUtil";
	/**
	 * Null until the first load; getSettingList hands out this same list object.
	 */
	private static List<BookmarkBean> settinglist;
	private static final String SETTINS_FILE_NAME="settingslist.xml";
	
	/**
	 * An id of -1 means no id, so a bookmark with both ids set shows up under both tabs. The
	 * result is a new sorted list, so a caller that changes it leaves the cached list alone.
	 */
	public static List<BookmarkBean> getBookmarksByType(Context context,SettingsListFragment.TabName type) {
        if(settinglist==null){
            setSettingList(context);
        }

        List<BookmarkBean> list =new ArrayList<BookmarkBean>();

        if(type == SettingsListFragment.TabName.Recommendations)
        {
            for(BookmarkBean bean : settinglist)
            {
                if(bean.getSpecRecomId()!=-1)
                {
                    list.add(bean);
                }
            }

        }
        else   // Topics
        {
            for(BookmarkBean bean : settinglist)
            {
                if(bean.getTopicId()!=-1)
                {
                    list.add(bean);
                }
            }
         }

        Collections.sort(list);

		return list;
	}
	
	
	/**
	 * A missing file leaves the list empty. Because a bookmark is added only at its closing tag, a
	 * parse error keeps the bookmarks completed before it, and that partial list is still sorted
	 * and stored, so the file is not read again.
	 */
	private static void setSettingList(Context context) {
		
		List<BookmarkBean> bookmarkList = new ArrayList<BookmarkBean>();
		
		 XmlPullParser pullparser = Xml.newPullParser();
		 
		 File tempFile = new File(context.getFilesDir(), SETTINS_FILE_NAME);
		 String testdir = context.getFilesDir().getAbsolutePath()+SETTINS_FILE_NAME;
		 
		 if (tempFile.exists ()) {                

		       FileInputStream fis = null;
		       
		       
		       try {
			        BookmarkBean bookmarkBean=null;
			        
		    	    fis = new FileInputStream(tempFile);

		    	    pullparser.setInput(fis, null);

		    	    int eventType = pullparser.getEventType();
		    	    boolean done = false;
		    	    while (eventType != XmlPullParser.END_DOCUMENT && !done){

		    	        String name = null;

		    	        switch (eventType)
		    	        {
		    	            case XmlPullParser.START_DOCUMENT:
		    	                bookmarkList = new ArrayList<BookmarkBean>();
		    	                break;

		    	            case XmlPullParser.START_TAG:
		    	                name = pullparser.getName();
		    	                // Child tags are read only after some BOOKMARK has started,
		    	                // because bookmarkBean is null until then.
		    	                if (name.equalsIgnoreCase("BOOKMARK")){
		    	                	bookmarkBean = new BookmarkBean();
		    	                } 
		    	                else if (bookmarkBean != null){
		    	                    if (name.equalsIgnoreCase("SPECID")){
		    	                    	// nextText consumes the element's text and its end tag, so
		    	                    	// the loop never sees that END_TAG; a non-integer id ends
		    	                    	// the load through the NumberFormatException catch.
		    	                    	bookmarkBean.setSpecRecomId(Integer.parseInt(pullparser.nextText()));
		    	                    } 
		    	                    else if(name.equalsIgnoreCase("TOPICID")){
		    	                    	bookmarkBean.setTopicId(Integer.parseInt(pullparser.nextText()));

		    	                    }
		    	                    else if (name.equalsIgnoreCase("TITLE")){
		    	                    	bookmarkBean.setBookmarkTitle(pullparser.nextText());
		    	                    } 
		    	                    else if (name.equalsIgnoreCase("NEWGRADE")){
		    	                    	bookmarkBean.setNewGradeDef(pullparser.nextText());
		    	                    } 
		    	                    else if(name.equalsIgnoreCase("TOKEN")){
		    	                    	bookmarkBean.setToken(pullparser.nextText());
		    	                    } 
		    	                } 
		    	                break;

		    	            case XmlPullParser.END_TAG:
		    	                name = pullparser.getName();
		    	                if (name.equalsIgnoreCase("BOOKMARK") && bookmarkBean != null){
		    	                	bookmarkList.add(bookmarkBean);
		    	                } 
		    	                else if (name.equalsIgnoreCase("BOOKMARKS")){
		    	                    // Closing the root stops the loop, so anything after it is not
		    	                    // read.
		    	                    done = true;
		    	                }
		    	                break;
		    	        }

		    	        eventType = pullparser.next();
		    	    }
		    	} catch (FileNotFoundException e) {
		    	    Log.e(TAG, "setSettingList(): " + e.getMessage(), e);
		    	}
		    	catch (XmlPullParserException e) {
		    	    Log.e(TAG, "setSettingList(): " + e.getMessage(), e);
		    	}
		    	catch (NumberFormatException e) {
		    	    Log.e(TAG, "setSettingList(): " + e.getMessage(), e);
		    	}
		    	catch (IOException e) {
		    	    Log.e(TAG, "setSettingList(): " + e.getMessage(), e);
		    	}
		    	finally{
		    	    if(fis != null){
		    	        try {
		    	            fis.close();
		    	        } catch (IOException e) {
		    	            Log.e(TAG, e.getMessage(), e);
		    	        }
		    	        fis = null;
		    	     } 
		    	}
		 }
		 
	
	
		 // Sorting relies on BookmarkBean's natural ordering, which getBookmarksByType also uses.
		 Collections.sort(bookmarkList);
	     settinglist=bookmarkList;
	}


    public static List<BookmarkBean> getSettingList() {
		return settinglist;
	}


	/**
	 * The list is sorted again after the add, and then the whole file is rewritten from it.
	 */
	public static void bookmark(Context context,BookmarkBean bean) {
		if (settinglist==null){
			setSettingList(context);	
		}
		settinglist.add(bean);
		Collections.sort(settinglist);
		writeUsingXMLSerializer(context);
	}
	
	
	public static void removeBookmark(Context context,BookmarkBean bean) {
		Log.d(TAG,"ENTER removeBookmark");
        Log.d(TAG,bean.toString());
		if (settinglist==null){
			setSettingList(context);	
		}
        // remove(Object) depends on BookmarkBean's equality; the loop below then also removes the
        // first remaining entry whose title equals the given one.
        settinglist.remove(bean);
        int index = 0;
        Boolean found = false;
        for(BookmarkBean bmBean : settinglist)
        {
            Log.d(TAG,"List Size"+bmBean);
            if(bmBean.getBookmarkTitle().equals(bean.getBookmarkTitle()))
            {
                found=true;
                break;
            }
            index++;
        }

        if(found)
        {
            settinglist.remove(index);
        }

		writeUsingXMLSerializer(context);
	}

    private static void writeUsingXMLSerializer(Context context){

    	// Resolves to the same file that setSettingList reads.
    	File xmlFile = new File(context.getFilesDir().getAbsolutePath(),SETTINS_FILE_NAME);
    	
    	FileOutputStream fos = null;
    	
    	
    	   try {
    	        // Opening the stream truncates any existing file; if opening fails, the error is
    	        // logged and fos stays null.
    	        fos = new FileOutputStream(xmlFile);

    	    } catch (FileNotFoundException e) {
    	        Log.e("FileNotFoundException", "can't create FileOutputStream");
    	    }



        Log.d(TAG,"writeUsingXMLSerializer: ");
        XmlSerializer serializer = Xml.newSerializer();
        try {
           serializer.setOutput(fos, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.startTag("", "BOOKMARKS");
        
        for (BookmarkBean bookmark : settinglist){
        	serializer.startTag("", "BOOKMARK");
        	
        	serializer.startTag("", "SPECID");
        	// Ids are written in decimal, with -1 for an absent id, which matches the
        	// Integer.parseInt calls in the reader.
        	serializer.text(String.valueOf(bookmark.getSpecRecomId()));
        	serializer.endTag("", "SPECID");
        	
        	serializer.startTag("", "TOPICID");
        	serializer.text(String.valueOf(bookmark.getTopicId()));
        	serializer.endTag("", "TOPICID");

        	serializer.startTag("", "TITLE");
        	// The title is written as CDATA, so markup characters in it survive; the pull parser
        	// reports CDATA as text, so nextText returns it on read.
        	serializer.cdsect(bookmark.getBookmarkTitle());
        	serializer.endTag("", "TITLE");
        	
        	serializer.startTag("", "NEWGRADE");
        	serializer.text(bookmark.getNewGradeDef());
        	serializer.endTag("", "NEWGRADE");
        	
        	serializer.startTag("", "TOKEN");
        	serializer.text(bookmark.getToken());
        	serializer.endTag("", "TOKEN");

        	serializer.endTag("", "BOOKMARK");
        	
        }
        
        serializer.endTag("", "BOOKMARKS");
        serializer.endDocument();
        // Flushing pushes the buffered output into the stream before the finally block closes it.
        serializer.flush();
        }
        catch  (IllegalArgumentException e){
        	Log.e(TAG, e.getMessage(), e);
        }
        catch  (IllegalStateException e){
        	Log.e(TAG, e.getMessage(), e);
        }
        catch  (IOException e){
        	Log.e(TAG, e.getMessage(), e);
        }
        finally{
            if(fos != null){
                try {
                	fos.close();
                	} catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                }
                }
             } 
        

        }

}
