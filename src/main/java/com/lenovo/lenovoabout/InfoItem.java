/*
 * Holds one entry's text, link flags and priority; only summary, hasLink and tipVisible can change
 * after construction.
 */
package com.lenovo.lenovoabout;

class InfoItem implements Comparable<Object> {
    final String title;
    String summary;
    final String topImageLink;
    boolean hasLink;
    boolean tipVisible;
    final int priority;

    @Override
    public int compareTo(Object o) {
        return compareByPriority((InfoItem) o);
    }

    InfoItem(String title, String summary, String topImgLink, boolean hasLink, int priority) {
        this.title = title;
        this.summary = summary;
        topImageLink = topImgLink;
        this.hasLink = hasLink;
        tipVisible = false;
        this.priority = priority;
    }

    /**
     * Returns the priority difference, e.g. 1 against 3 gives -2, so the lower priority sorts
     * first.
     */
    public int compareByPriority(InfoItem another) {
        return priority - another.priority;
    }
}
