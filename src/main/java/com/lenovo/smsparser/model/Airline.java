package com.lenovo.smsparser.model;

/**
 * An airline of the rule database: its two-letter code, name, icon url and check-in link.
 */
public class Airline
{
    public String code;
    public String name;
    public String icon;
    public String link;

    public String getIcon()
    {
        return icon;
    }

    public String getLink()
    {
        return link;
    }
}
