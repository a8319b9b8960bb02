package com.lenovo.smsparser;

import static org.junit.Assert.*;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.lenovo.calendar.main.ApplicationInitialJobService;
import com.lenovo.common.JobIds;
import com.lenovo.smsparser.model.CardBase;
import com.lenovo.smsparser.model.CardPlaneTicket;
import com.lenovo.smsparser.model.CardRule;
import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.rule.SmsRecordManager;
import com.lenovo.smsparser.service.UpdateThread;
import com.lenovo.smsparser.utils.SmsDateParser;
import com.lenovo.smsparser.utils.UpdateRecordPrefs;

import com.example.server.CloudServer;
import com.example.server.SmsParserService;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmsParserSdkTest {
    private Context context;

    /** Drops the SDK's per-process singletons, which would keep the previous test's files. */
    public static void resetSdk() throws Exception {
        for (Class<?> c : new Class<?>[] {SmsParserManager.class, SmsRecordManager.class, AirlineManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field f = com.lenovo.smsparser.parser.AllCardParser.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void keywordOfAStoredRuleLeadsToItsCardAndOtherTextToNone() {
        SmsParserManager manager = SmsParserManager.getInstance(context);
        SmsRecordManager records = SmsRecordManager.getInstance(context);
        // a stored rule with no pattern: its keyword alone decides
        ContentValues rule = new ContentValues();
        rule.put("regex", "");
        rule.put("type", "3");
        rule.put("title", "ticket");
        rule.put("smstitle", "boarding gate");
        rule.put("uuid", "u1");
        records.getDatabase().insert("service", null, rule);
        records.buildIndex();

        LeSmsEntity hit = manager.parseMessage(9, "10086", "[Air] see you at the gate", 1000L);
        assertEquals("9", hit.getMsgId());
        assertTrue(hit.getCardBase() instanceof CardPlaneTicket);
        assertEquals("ticket", hit.getCardBase().getAllData().get("Status"));

        LeSmsEntity miss = manager.parseMessage(10, "10086", "nothing to see", 1000L);
        assertNull(miss.getCardBases());
        assertNotEquals("", manager.getVersionCode());
        assertTrue(manager.getLastUpdateTime() >= 0);

        // Of two equal cards the rule found first wins, even when one id's digits hold the other's.
        for (String[] r : new String[][] {{"20", "first", "alpha"}, {"2", "second", "beta"}}) {
            rule.put("id", r[0]);
            rule.put("title", r[1]);
            rule.put("smstitle", r[2]);
            records.getDatabase().insert("service", null, rule);
        }
        records.buildIndex();
        assertEquals("first", manager.parseMessage(11, "10086", "alpha then beta", 1000L)
                .getCardBase().getAllData().get("Status"));
    }

    /** Reports through the SDK; the result or the network error the listener got. */
    private String report(String body) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        SmsParserManager.getInstance(context).reportSms(5, "95588", body, 7L, new SmsParserManager.OnReportSmsListener() {
            @Override
            public void onReportResult(boolean success) {
                result.set(String.valueOf(success));
            }

            @Override
            public void onNetworkError(String url) {
                result.set("network error");
            }
        });
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }

    @Test
    public void reportedMessageReachesTheServerAndAnUnreachableOneIsANetworkError() throws Exception {
        CloudServer.start();
        assertEquals("true", report("missed bill"));
        JSONObject sent = SmsParserService.REPORTED.get(SmsParserService.REPORTED.size() - 1);
        assertEquals("missed bill", sent.getString("body"));
        assertEquals("95588", sent.getString("number"));

        String server = System.getProperty("smsparser.server");
        System.setProperty("smsparser.server", "http://127.0.0.1:9");
        try {
            assertEquals("network error", report("lost"));
        } finally {
            System.setProperty("smsparser.server", server);
        }
    }

    @Test
    public void ruleUpdateBringsTheServersRulesAndAirlinesOnceADay() throws Exception {
        CloudServer.start();
        SmsParserService.publish(new JSONObject().put("uuid", "r1").put("type", "3").put("regex", "").put("smstitle", "gate r1"));
        SmsParserService.publish(new JSONObject().put("uuid", "r2").put("type", "9").put("regex", "").put("smstitle", "gate r2"));
        SmsParserService.AIRLINES.add(new JSONObject().put("code", "CA").put("name", "Air China")
                .put("icon", "http://icons.example/ca.png").put("link", "http://checkin.example/ca"));
        SmsParserManager manager = SmsParserManager.getInstance(context);
        // Its update job leaves the app's init job, scheduled as the app started, pending.
        assertEquals(ApplicationInitialJobService.class.getName(), context.getSystemService(JobScheduler.class)
                .getPendingJob(JobIds.APPLICATION_INITIAL_JOB_ID).getService().getClassName());
        new UpdateThread(context).run();
        assertEquals("http://checkin.example/ca", AirlineManager.getInstance(context).queryAirlineSync("ca").getLink());
        long updated = manager.getLastUpdateTime();
        assertTrue(updated > 0);
        assertNull(AirlineManager.getInstance(context).queryAirlineSync("MU"));
        // Only the rule of a type the SDK asks for is written, and its card is found.
        assertEquals("r1", DatabaseUtils.stringForQuery(SmsRecordManager.getInstance(context).getDatabase(),
                "SELECT group_concat(uuid) FROM service", null));
        assertTrue(manager.parseMessage(1, "10086", "to gate r1 now", 1000L).getCardBase() instanceof CardPlaneTicket);

        SmsParserService.AIRLINES.clear();
        SmsRecordManager.getInstance(context).getDatabase().delete("airline", null, null);
        new UpdateThread(context).run();
        assertNull(AirlineManager.getInstance(context).queryAirlineSync("CA"));
        assertEquals(updated, manager.getLastUpdateTime());

        // A day later only the rules that came since the last update arrive.
        SmsParserService.publish(new JSONObject().put("uuid", "r3").put("type", "5").put("regex", "").put("smstitle", "desk r3"));
        SmsRecordManager.getInstance(context).getDatabase().delete("service", null, null);
        UpdateRecordPrefs.setLastUpdateTime(context, 0);
        new UpdateThread(context).run();
        assertEquals("r3", DatabaseUtils.stringForQuery(SmsRecordManager.getInstance(context).getDatabase(),
                "SELECT group_concat(uuid) FROM service", null));
    }

    @Test
    public void ruleGroupsBecomeNamedFieldsForEachMatch() {
        CardRule rule = new CardRule();
        rule.regex = "(\\d+)-(\\w+)-(\\d+)";
        rule.keyvs = "a,,b";
        rule.subtitle = "b";
        rule.type = "1";
        rule.title = "t";
        CardBase[] cards = rule.parseAll("1-x-2 and 3-y-4");
        assertEquals(2, cards.length);
        assertEquals("3", cards[1].getData().get("a"));
        assertFalse(cards[1].getData().containsKey(""));
        assertEquals("4", cards[1].getSubTitle().get("b"));
        assertNull(rule.parse("no digits"));
        rule.regex = "";
        assertEquals(1, rule.parseAll("abc").length);
    }

    @Test
    public void readsFreeFormDatesWithOrWithoutYearAndTime() {
        Calendar now = Calendar.getInstance();
        now.set(2020, Calendar.JUNE, 10, 8, 0, 0);
        long ref = now.getTimeInMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(SmsDateParser.parseDateTime("2017年3月5日 14:30起飞", ref));
        assertEquals(2017, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        c.setTimeInMillis(SmsDateParser.parseDateTime("07月25日", ref));
        assertEquals(2020, c.get(Calendar.YEAR));
        assertEquals(25, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        c.setTimeInMillis(SmsDateParser.parseDateTime("19:05", ref));
        assertEquals(10, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(19, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(-1, SmsDateParser.parseDateTime("soon", ref));
    }
}
