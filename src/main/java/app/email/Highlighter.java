/*
 * Marks case-insensitive occurrences of a keyword in HTML text with a yellow-background bold span,
 * changing only text between tags. highlightText pads the input, wrapMatches walks each text
 * segment between a '>' and the next '<', and wrapKeyword rewrites the keyword inside that
 * segment.
 */
package app.email;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Highlighter implements Html.TagHandler {

    public static String highlightText(String in, String keyword) {
        String out;
        String front = ">";
        String back = "<";
        in = front + in + back;
        out = wrapMatches(in, keyword);
        out = out.substring(1);
        out = out.substring(0, out.length() - 1);
        return out;
    }

    /**
     * The keyword is matched literally, ignoring case. Tag text is left untouched.
     */
    private static String wrapMatches(String in, String keyword) {
        String str = "\\>([^\\<\\>]+)\\<";
        String out = "";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(in);
        boolean flag = true;
        int index = 0;
        while (m.find()) {
            int count = m.groupCount();
            String group = m.group(1);
            String group1 = m.group(0);
            // The matcher runs over the original string while in shrinks, but in always starts
            // just after the previous match, so indexOf finds the current one.
            index = in.indexOf(group1);
            out += in.substring(0, index);
            out += ">";
            out += wrapKeyword(group, keyword);
            out += "<";
            in = in.substring(index + group1.length());
            flag = false;
        }
        // No segment was found, so the input holds only tag text, which is left untouched.
        if (flag) {
            out += in;
        } else {
            out += in;
        }
        return out;
    }

    private static String wrapKeyword(String text, String keyword) {
        // Character references such as &amp; match the first alternative and are put back
        // unchanged, so a keyword inside one is never wrapped; quoteReplacement keeps $ and \ in
        // the text literal.
        Matcher m = Pattern.compile("&#?[a-zA-Z0-9]+;|(?i)(" + Pattern.quote(keyword) + ")").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String rep = m.group(1) == null ? m.group() : "<span style=\"background-color:#ffdc01\" ><b>" + m.group(1) + "</b></span>";
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
