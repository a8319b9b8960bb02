/*
 * Turns an SMS body into cards in two stages. A keyword index from SmsRecordManager narrows the
 * message to candidate rule ids, then each candidate rule's regex is tested against the message.
 * parseCard returns the card from the first matching rule. parseCards runs every matching rule and
 * returns the group with the most cards, breaking ties by total data entries. A null result means
 * no rule matched.
 */
package com.lenovo.smsparser.parser;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.smsparser.keyword.index.KeywordMatch;
import com.lenovo.smsparser.model.CardBase;
import com.lenovo.smsparser.model.CardRule;
import com.lenovo.smsparser.rule.SmsRecordManager;
import com.lenovo.smsparser.utils.SmsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AllCardParser implements CardParser {

    private static volatile AllCardParser instance = null;

    private interface KeywordSearch {
        List<String> search(String message);
    }

    /**
     * Collects the ids of the rules whose keywords occur in the message.
     */
    private class DatabaseKeywordSearch implements KeywordSearch {
        @Override
        public List<String> search(String message) {
            // Each match's value is a comma-separated list of rule ids. Ids are merged in
            // first-seen order without duplicates, e.g. values "3,7" and "7,9" give [3, 7, 9].
            List<KeywordMatch> matches = records.getIndex().findMatches(message);
            List<String> ids = new ArrayList<String>();
            for (KeywordMatch match : matches) {
                int start = match.start;
                int end = match.end;
                String ruleIds = (String) match.value;
                // Prints each matched substring and its rule ids to standard output.
                System.out.println("匹配词\t行号");
                System.out.println(message.substring(start, end) + "\t" + ruleIds);
                String[] idsInLine = ruleIds.split(",");
                for (String id : idsInLine) {
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            return ids;
        }
    }

    /**
     * Lazy creation under the class lock; callers that go through this method see the instance
     * only after init has set its records.
     */
    public static synchronized AllCardParser getInstance(Context context) {
        if (instance == null) {
            instance = new AllCardParser();
            instance.init(context);
        }
        return instance;
    }

    private SmsRecordManager records;

    public AllCardParser() {
    }

    /**
     * Returns an empty list for null or empty text, a missing index or no search strategy, so
     * callers see no candidates instead of an error.
     */
    private List<String> searchKeywords(String message, KeywordSearch search) {
        if (TextUtils.isEmpty(message) || records.getIndex() == null || search == null) {
            return new ArrayList<String>();
        }
        return search.search(message);
    }

    private void init(Context context) {
        initRecords(context);
    }

    private void initRecords(Context context) {
        records = SmsRecordManager.getInstance(context);
    }

    @Override
    public CardBase parseCard(String address, String message) {
        List<String> ids = searchKeywords(message, new DatabaseKeywordSearch());
        if (ids != null && ids.size() > 0) {
            // Rules are tried in the order queryByIds returns them; the first regex that finds a
            // match wins, and later rules are not tested.
            List<CardRule> rules = records.queryByIds(ids);
            if (rules != null && rules.size() > 0) {

                for (CardRule rule : rules) {
                    // Each rule's regex is compiled again on every call.
                    Pattern pattern = Pattern.compile(rule.regex);
                    Matcher matcher = pattern.matcher(message);
                    if (matcher.find()) {
                        SmsLogger.debug("AllCardParser", "find matched pattern id " + rule.id);
                        return rule.parse(message);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public CardBase[] parseCards(String address, String message) {
        List<ResultGroup> result = new ArrayList<ResultGroup>();
        List<String> ids = searchKeywords(message, new DatabaseKeywordSearch());
        if (ids != null && ids.size() > 0) {
            List<CardRule> rules = records.queryByIds(ids);
            if (rules != null && rules.size() > 0) {

                for (CardRule rule : rules) {
                    Pattern pattern = Pattern.compile(rule.regex);
                    Matcher matcher = pattern.matcher(message);
                    if (matcher.find()) {
                        SmsLogger.debug("AllCardParser", "find matched pattern id " + rule.id);
                        CardBase[] cards = rule.parseAll(message);
                        ResultGroup resultGroup = this.new ResultGroup(cards);
                        result.add(resultGroup);
                    }
                }
                // Sorts by card count descending, then by data size, so index 0 is the best group.
                // For example, groups of 2 cards/5 entries, 3 cards/1 entry and 2 cards/8 entries
                // sort as 3/1, 2/8, 2/5.
                Collections.sort(result);
            }
        }

        return result.size() > 0 ? result.get(0).getCards() : null;
    }


    /**
     * A null card array counts as zero cards and zero data.
     */
    private class ResultGroup implements Comparable {

        private int count = 0;
        private int dataSize = 0;
        private CardBase[] cards;

        ResultGroup(CardBase[] cards) {
            this.cards = cards;
            if (this.cards != null) {
                this.count = cards.length;
                for (CardBase card : cards) {
                    this.dataSize += card.getAllData().size();
                }
            }
        }

        CardBase[] getCards() {
            return this.cards;
        }

        int getCount() {
            return this.count;
        }

        int getDataSize() {
            return this.dataSize;
        }

        /**
         * Returns negative when this group is larger, which gives a descending sort. Equal count
         * and data size compare as 0, and because Collections.sort is stable, such groups keep
         * rule order.
         */
        public int compareWith(ResultGroup other) {
            if (this.count > other.getCount()) {
                return -1;
            }
            if (this.count < other.getCount()) {
                return 1;
            }
            if (this.dataSize > other.getDataSize()) {
                return -1;
            }
            if (this.dataSize < other.getDataSize()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareWith((ResultGroup) o);
        }
    }
}
