package com.lenovo.smsparser.keyword.index;

/**
 * One keyword found in a text: its span [start, end) and the value stored for the keyword.
 */
public class KeywordMatch
{
    public final int start;
    public final int end;
    public final Object value;

    public KeywordMatch(int start, int end, Object value)
    {
        this.start = start;
        this.end = end;
        this.value = value;
    }
}
