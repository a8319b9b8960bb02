package com.lenovo.smsparser.index;

import com.lenovo.smsparser.keyword.index.KeywordMatch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keyword index over the rules' smstitle words: keyword -> comma-joined rule ids.
 */
public class SmsIndex
{
    private TreeMap<String, String> keywords = new TreeMap<String, String>();

    @SuppressWarnings("unchecked")
    public synchronized void load(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        keywords = (TreeMap<String, String>) in.readObject();
    }

    public synchronized void save(ObjectOutputStream out) throws IOException
    {
        out.writeObject(keywords);
        out.flush();
    }

    public synchronized void update(TreeMap<String, String> map)
    {
        keywords = map;
    }

    /**
     * Every occurrence of every keyword in the text, in keyword order.
     */
    public synchronized List<KeywordMatch> findMatches(String text)
    {
        List<KeywordMatch> matches = new ArrayList<KeywordMatch>();
        for (Map.Entry<String, String> entry : keywords.entrySet())
        {
            String key = entry.getKey();
            if (key.length() == 0)
                continue;
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + 1))
            {
                matches.add(new KeywordMatch(i, i + key.length(), entry.getValue()));
            }
        }
        return matches;
    }
}
