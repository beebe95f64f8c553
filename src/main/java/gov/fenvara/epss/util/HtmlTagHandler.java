/*
 * Gives Html.fromHtml list handling that puts each list item on its own line behind a bullet, and
 * highlights a keyword in HTML text. Both public highlight methods scan for text between '>' and
 * '<' and wrap case-insensitive keyword matches in a bold span with a yellow background, leaving
 * the tags themselves unchanged.
 */
package gov.fenvara.epss.util;

import android.text.Editable;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
	
	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		
		 // Only ul and li get output here, so an item gets a newline and a bullet before its text
		 // and a newline after, and closing the list adds one more newline.
		 if (tag.equals("ul") && !opening) output.append("\n");
         if (tag.equals("li") && opening) output.append("\n"+ Html.fromHtml("&#8226; "));
         if (tag.equals("li") && !opening) output.append("\n");
		
	}
	
	/**
	 * Everything up to and including the first "BODY" in any case is copied unchanged, so only
	 * text segments after it are highlighted.
	 */
	public static String highlightHtmlString(String str, String keyword) {
		String s = str;
		int bodyidx = s.toUpperCase().indexOf("BODY");
		s=s.substring(0, bodyidx+4) + highlightHtmlString_sub1(s.substring(bodyidx+4), keyword) ;
		return s;
	}
	
	public static String highlightHtmlString_head(String str, String keyword) {
		// Wrapping the text in '>' and '<' lets leading and trailing plain text form a segment;
		// the two substring calls then remove the added delimiters.
		String s=">"+str+"<";
		
		s=highlightHtmlString_headsub1(s, keyword);
		s= s.substring(1);
		s= s.substring(0, s.length()-1);
		
		return s;
	}
	

	
	private static String highlightHtmlString_headsub1(String s, String keyword )
	{
		String pattern0="\\>([^\\<\\>]+)\\<";
		boolean nomatch0 = true;  //nomatch0 stays true when the text holds no tag-delimited segment.
		
		String ns="";
		final Pattern p0 = Pattern.compile(pattern0);
		final Matcher m0 = p0.matcher(s);

		while (m0.find()) {
			nomatch0 = false;
			int groupnum = m0.groupCount();
			String group = m0.group(1);
			String plainstr = ">" + group + "<";
			// Finds the first occurrence of the matched segment in the unconsumed remainder, then
			// consumes up to its end.
			int beflen = s.indexOf(plainstr);
			ns += s.substring(0, beflen);
			ns += ">";
			ns += group.replaceAll("(?i)(" + keyword + ")", "<span style=\"background-color:#ffdc01\" ><b>$1</b></span>");
			ns += "<";
			s = s.substring(beflen + plainstr.length());
		}
		
		if(nomatch0)
		{
			// This branch marks matches with a colored font instead of the background span used
			// for segments.
			s=s.replaceAll("(?i)(" + keyword + ")", "<font color=\"#ffdc01\" ><b>$1</b></font>");		
		}
				
		ns+=s;
		return ns;
	}
	
	
	private static String highlightHtmlString_sub1(String s, String keyword )
	{
		String pattern0="\\>([^\\<\\>]+)\\<";
		
		String ns="";
		final Pattern p0 = Pattern.compile(pattern0);
		final Matcher m0 = p0.matcher(s);

		// For "<p>flu shot</p>" and keyword "flu", the segment "flu shot" gives "<p>" plus the
		// span-wrapped "flu" plus " shot<", and the leftover "/p>" is appended after the loop; $1
		// keeps the original letter case.
		while (m0.find()) {
			int groupnum = m0.groupCount();
			String group = m0.group(1);
			String plainstr = ">" + group + "<";
			int beflen = s.indexOf(plainstr);
			ns += s.substring(0, beflen);
			// As in the head variant, segments are re-emitted between the original '>' and '<'.
			ns += ">";
			ns += group.replaceAll("(?i)(" + keyword + ")", "<span style=\"background-color:#ffdc01\" ><b>$1</b></span>");
			ns += "<";
			s = s.substring(beflen + plainstr.length());
		}
		
		ns+=s;
		return ns;
	}
	
}
