package com.lenovo.smsparser.model;

import android.text.TextUtils;

import com.lenovo.smsparser.utils.BracketUtils;
import com.lenovo.smsparser.utils.CodeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One row of the rule database's service table. keyvs names the regex's capture groups in order,
 * comma-separated (an empty name skips its group); the value of the group named by subtitle goes
 * to the card's subtitle, the others to its data; title is the card's title and type its
 * CardFactory code.
 */
public class CardRule
{
    public int id;
    public String regex;
    public String number;
    public String keyvs;
    public String type;
    public String title;
    public String subtitle;
    public String words;
    public String smstitle;
    public String uuid;
    public int status;

    /**
     * The card of the first match, or null when the regex is not found.
     */
    public CardBase parse(String message)
    {
        Matcher matcher = Pattern.compile(regex).matcher(message);
        return matcher.find() ? toCard(matcher) : null;
    }

    /**
     * One card for each match, e.g. each trip of a message booking two flights.
     */
    public CardBase[] parseAll(String message)
    {
        List<CardBase> cards = new ArrayList<CardBase>();
        Matcher matcher = Pattern.compile(regex).matcher(message);
        while (matcher.find())
        {
            cards.add(toCard(matcher));
            if (matcher.end() == matcher.start())
                break;
        }
        return cards.toArray(new CardBase[cards.size()]);
    }

    private CardBase toCard(Matcher matcher)
    {
        CardBase card = CardFactory.createCard(type);
        card.cardType = CodeUtils.parseCode(type);
        card.setMatchedId(id);
        card.setUUID(uuid);
        Map<String, String> titleMap = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(title))
            titleMap.put(title, "");
        card.setTitle(titleMap);

        Map<String, String> subTitle = new LinkedHashMap<String, String>();
        Map<String, String> data = new LinkedHashMap<String, String>();
        String[] keys = TextUtils.isEmpty(keyvs) ? new String[0] : keyvs.split(",");
        for (int i = 0; i < keys.length && i < matcher.groupCount(); i++)
        {
            String key = keys[i].trim();
            String value = matcher.group(i + 1);
            if (key.length() == 0 || value == null)
                continue;
            value = BracketUtils.stripBrackets(value.trim());
            (key.equals(subtitle) ? subTitle : data).put(key, value);
        }
        if (!subTitle.isEmpty())
            card.setSubTitle(subTitle);
        if (!data.isEmpty())
            card.addData(data);
        return card;
    }
}
