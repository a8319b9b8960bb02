/*
 * Helpers for cleaning text and picking tags out of it. The character checks compare single
 * characters against fixed tables. extractLeadingTag and findBracketedTag pull out the text of a [
 * ] or 【 】 pair.
 */
package com.lenovo.smsparser.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BracketUtils
{
    private static final char[] openBrackets = { '(', '[', '{', '［','【','《', '<', '（', '“' };
    private static final char[] closeBrackets = { ')', ']', '}', '］','】','》', '>', '）','”' };
    private static final char[] punctuation = { '!', '@', '#', '$', '^', '！','。', ':', '：', '.', '\'', '\"', ',', '，', '?', '？', '、' };

    /**
     * Removes at most one punctuation character from each end of the trimmed text and leaves
     * brackets alone, so "!hello." becomes "hello". Null, empty and one-character input comes back
     * unchanged, even when that character is punctuation.
     */
    public static String stripBrackets(String content)
    {
        if (TextUtils.isEmpty(content) || content.length() <= 1)
            return content;
        String temp = content.trim();
        if (TextUtils.isEmpty(temp))
        {
            return temp;
        }
        
        char left = temp.charAt(0);
        char right = temp.charAt(temp.length() - 1);
        if (isPunctuation(left))
        {
            temp = temp.substring(1, temp.length());
        }
        // Stops after the left cut when one character or none is left, so "!." gives "." rather
        // than "".
        if (TextUtils.isEmpty(temp) || temp.length() <= 1)
        {
            return temp;
        }
        if (isPunctuation(right))
        {
            temp = temp.substring(0, temp.length()-1);
        }
        return temp;
    }
    
    public static boolean isPunctuation(char c)
    {
        for (char p : punctuation)
        {
            if (c == p)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * content must not be null. Returns the text between a leading [ and the first ], or between a
     * leading 【 and the first 】. "[Bank] paid" gives "Bank" and "[]x" gives "". A missing matching
     * closer, or any other first character, gives null.
     */
    public static String extractLeadingTag(String content)
    {
        String tag = null;
        content = content.trim();
        int len = content.length();
        if (content.startsWith("["))
        {
            int last = content.indexOf("]");
            if (last > 0 && last <= len-1)
                tag = content.substring(1, last);
        }
        else if (content.startsWith("【"))
        {
            int last = content.indexOf("】");
            if (last > 0 && last <= len-1)
                tag = content.substring(1, last);
        }
        return tag;
    }

    /**
     * '$' counts as punctuation in isPunctuation but not here.
     */
    public static boolean isBracketOrPunctuation(char c)
    {
        if (isPunctuation(c) && c != '$')
            return true;
        for (char open : openBrackets)
        {
            if (c == open)
                return true;
        }
        for (char close : closeBrackets)
        {
            if (c == close)
                return true;
        }
        return false;
    }

    /**
     * Unlike extractLeadingTag, this returns the whole match including its brackets, and a [ may
     * close with 】 or the reverse. With several tags it prefers the first one containing 行 or 卡,
     * so "[A][B卡]" returns "[B卡]". No tag gives null.
     */
    public static String findBracketedTag(String content)
    {
        ArrayList<String> list = new ArrayList<String>();
        String regEx = "[\\[【]([^\\[\\]【】]*)[\\]】]";

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);

        while (m.find())
        {
            list.add(m.group(0));
        }
        if (list.size() == 0)
            return null;
        if (list.size() == 1)
            return list.get(0);
        for (String tag : list)
        {
            if (tag.indexOf("行") != -1 || tag.indexOf("卡") != -1)
            {
                return tag;
            }
        }
        return list.get(0);
    }
}
