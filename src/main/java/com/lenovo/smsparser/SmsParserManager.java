/*
 * A process-wide singleton that turns SMS text into card data and starts the SDK's background
 * machinery. The constructor installs the card parser list, runs UpdateService (as a job from API
 * 26, as a started service before that), starts the CacheThread and obtains the SmsRecordManager
 * singleton. parseMessage wraps a ParseTask, which is given this manager, in the executor with a
 * 3000 ms limit, while parseResult runs the parsers directly, stamps a bracketed sign on the cards
 * and queues messages with no cards for caching. The remaining public methods forward to the sync
 * service manager, the report task, the sync preferences and the record manager.
 */
package com.lenovo.smsparser;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.smsparser.executor.ParseExecutor;
import com.lenovo.smsparser.executor.ParseTask;
import com.lenovo.smsparser.model.CardBase;
import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.parser.AllCardParser;
import com.lenovo.smsparser.parser.CardParser;
import com.lenovo.smsparser.rule.SmsRecordManager;
import com.lenovo.smsparser.service.CacheThread;
import com.lenovo.smsparser.service.SmsReportTask;
import com.lenovo.smsparser.service.SyncServiceManager;
import com.lenovo.smsparser.service.UpdateService;
import com.lenovo.smsparser.utils.BracketUtils;
import com.lenovo.smsparser.utils.SmsLogger;
import com.lenovo.smsparser.utils.SyncPrefs;
import com.lenovo.smsparser.utils.UpdateInfoStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SDK 入口类
 *
 */
public class SmsParserManager {

    private static final String LOG_TAG = "SmsParserManager";

    /**
     * Job id for the UpdateService job; JobScheduler replaces a pending job that has the same id,
     * so each new instance reschedules rather than stacking jobs.
     */
    private static final int JOB_ID_UPDATE_SMS_RECORD_SERVICE = 1;

    /**
     * Runs ParseTask instances for parseMessage, which waits at most PARSE_TIME_OUT_MILLIS for a
     * result.
     */
    private ParseExecutor mExecutor = new ParseExecutor("SmsParser");
    /**
     * Parsers are tried in list order by getMultiCardBase and getCardBase; init fills the list
     * under its own lock.
     */
    private final List<CardParser> mCardBaseParserList = Collections.synchronizedList(new ArrayList<CardParser>());

    /**
     * Created once in the constructor; startService and stopService only forward to it.
     */
    private final SyncServiceManager mSmsSyncServiceConnectionManager;
    private SmsRecordManager mSmsRecordManager;
    private CacheThread mSmsCacheTask;

    private static SmsParserManager sInstance;

    /**
     * The context passed by the first caller builds the instance; contexts passed on later calls
     * are ignored.
     */
    public static synchronized SmsParserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsParserManager(context);
        }
        return sInstance;
    }

    private SmsParserManager(Context context) {
        // init runs first, so the parser list is filled before the services and threads below are
        // started.
        init(context);

        mSmsSyncServiceConnectionManager = new SyncServiceManager(context);
        // An override deadline of 0 lets the job run at once without waiting for other
        // constraints; below API 26 the service is started directly instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName serviceName = new ComponentName(
                    context.getApplicationContext(),
                    UpdateService.class);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_UPDATE_SMS_RECORD_SERVICE, serviceName).setOverrideDeadline(0);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } else {
            context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
        }

        mSmsCacheTask = new CacheThread(context);
        // The thread is started here, before any parse can call cacheSms and enqueue to it.
        mSmsCacheTask.start();

        // Getting this singleton may copy the rule database and index from assets and open them,
        // so the first construction can be slow.
        mSmsRecordManager = SmsRecordManager.getInstance(context);

        SmsLogger.debug(LOG_TAG, "sms parser:" + getVersionCode());
    }

    /**
     * After init the list holds exactly one parser, the AllCardParser singleton.
     */
    private void init(Context context) {
        synchronized (mCardBaseParserList) {
            mCardBaseParserList.clear();
            mCardBaseParserList.add(AllCardParser.getInstance(context));
        }
    }

    /**
     * Hands a message with no usable cards to the cache thread; if the thread is null, nothing is
     * queued.
     */
    private void cacheSms(LeSmsEntity entity) {
        if (mSmsCacheTask != null) {
            mSmsCacheTask.enqueue(entity);
        }
    }

    /**
     * Returns the result of the first parser that gives a non-null array, even an empty one;
     * returns null only if every parser returns null. With the single AllCardParser, its result is
     * passed through as it is.
     */
    private CardBase[] getMultiCardBase(String number, String content) {
        for (CardParser cardParser : mCardBaseParserList) {
            final CardBase[] cardBase = cardParser.parseCards(number, content);
            if (cardBase != null) {
                return cardBase;
            }
        }
        return null;
    }

    /**
     * Single-card variant with the same rule: the first non-null card wins.
     */
    @Deprecated
    private CardBase getCardBase(String number, String content) {
        for (CardParser cardParser : mCardBaseParserList) {
            final CardBase cardBase = cardParser.parseCard(number, content);
            if (cardBase != null) {
                return cardBase;
            }
        }
        return null;
    }

    /**
     * A card counts only if getAllData has at least two entries and it has a subtitle or getData
     * has at least two entries. Example: allData of 3 entries, no subtitle and data of 1 entry
     * gives false.
     */
    private boolean isCardAvailable(CardBase cardBase) {
        if (cardBase == null || cardBase.getAllData() == null || cardBase.getAllData().size() <= 1) {
            return false;
        } else {
            if (cardBase.getSubTitle() != null) {
                return true;
            }
            final Map<String, String> cardData = cardBase.getData();
            return cardData != null && cardData.size() > 1;
        }
    }

    /**
     * True for any non-null array with at least one card, regardless of the cards' contents.
     */
    private boolean isMultiCardAvailable(CardBase[] cardBases) {
        return !(cardBases == null || cardBases.length <= 0);
    }

    private static final int PARSE_TIME_OUT_MILLIS = 3000;

    /**
     * 解析数据
     * @param body 短信内容
     * @return LeSmsEntity Sms解析实体
     */
    public LeSmsEntity parseMessage(final String number, final String body) {
        // Uses 1 as the message id and the current time as the date.
        return parseMessage(1, number, body, System.currentTimeMillis());
    }

    /**
     * 解析数据
     * @param msgId 短信id
     * @param number 短信发送者号码
     * @param body 短信内容
     * @return LeSmsEntity Sms解析实体
     */
    public LeSmsEntity parseMessage(final long msgId, final String number, final String body) {
        return parseMessage(msgId, number, body, System.currentTimeMillis());
    }

    /**
     * 解析数据
     * @param msgId 短信id
     * @param number 短信发送者号码
     * @param body 短信内容
     * @param date 短信日期
     * @return LeSmsEntity Sms解析实体
     */
    public LeSmsEntity parseMessage(final long msgId, final String number, final String body,
                                    final long date) {
        final ParseTask task = new ParseTask(this, msgId, number, body, date);
        // If the executor hands back null, the caller still gets an entity carrying the inputs but
        // without cards.
        final LeSmsEntity result = mExecutor.execute(task, PARSE_TIME_OUT_MILLIS);
        if (result == null) {
            final LeSmsEntity entity = new LeSmsEntity();
            entity.setMsgId(String.valueOf(msgId));
            entity.setNumber(number);
            entity.setBody(body);
            entity.setDate(date);
            return entity;
        }
        return result;
    }

    /**
     * 解析短信
     * @param msgId 短信id
     * @param number 短信发送者号码
     * @param body 短信内容
     * @param date 短信日期
     * @return LeSmsEntity Sms解析实体
     */
    public LeSmsEntity parseResult(final long msgId,
                                   final String number, final String body, final long date) {
        // The entity is filled from the inputs first, so the same object is returned whether or
        // not cards are found.
        final LeSmsEntity leSmsEntity = new LeSmsEntity();
        leSmsEntity.setMsgId(String.valueOf(msgId));
        leSmsEntity.setNumber(number);
        leSmsEntity.setBody(body);
        leSmsEntity.setDate(date);

        // The elapsed time is used only for the debug log.
        long start = System.currentTimeMillis();
        final CardBase[] cardBases = getMultiCardBase(number, body);
        SmsLogger.debug(LOG_TAG, "parse time in millis :" + (System.currentTimeMillis() - start));

        if (cardBases != null && cardBases.length > 0) {
            // When the body has a bracketed tag, the leading part that BracketUtils extracts from
            // it becomes the sign of every returned card.
            String tag = BracketUtils.findBracketedTag(body);
            if (!TextUtils.isEmpty(tag)) {
                tag = BracketUtils.extractLeadingTag(tag);
                for (CardBase card : cardBases) {
                    card.setSign(tag);
                }
            }

            if (isMultiCardAvailable(cardBases)) {
                SmsLogger.debug(LOG_TAG, "parse to multi card: " + body);
                leSmsEntity.setCardBases(cardBases);
            } else {
                // A non-empty array always passes isMultiCardAvailable, so cards found by the
                // parsers are attached rather than cached.
                cacheSms(leSmsEntity);
            }
        } else {
            SmsLogger.debug(LOG_TAG, "parse to null: " + body);

            // Messages no parser understood are queued for caching and returned without cards.
            cacheSms(leSmsEntity);
        }

        return leSmsEntity;
    }

    /**
     * 操作结果监听
     */
    public interface OnReportSmsListener {
        /**
         * 操作结果回调方法
         * @param success true 成功,false 失败
         */
        void onReportResult(boolean success);

        /**
         * 网络失败回调方法
         */
        void onNetworkError(String url);
    }

    /**
     * 汇报功能
     */
    public void reportSms(final long msgId,
                   final String number, final String body, final long date, OnReportSmsListener listener) {
        // The report task takes a list, so the single message is wrapped in a list of one; the
        // outcome is passed to the listener.
        final LeSmsEntity leSmsEntity = new LeSmsEntity();
        leSmsEntity.setMsgId(String.valueOf(msgId));
        leSmsEntity.setNumber(number);
        leSmsEntity.setBody(body);
        leSmsEntity.setDate(date);

        List<LeSmsEntity> entityList = new ArrayList<>(1);
        entityList.add(leSmsEntity);
        new SmsReportTask(entityList).report(listener);
    }

    /**
     * 短信卡片库升级时间戳
     * @return long
     */
    public long getLastUpdateTime() {
        // Reads the mapping row twice and returns its dbInitTime; -1 is returned only when
        // getMappingInfo gives null.
        return mSmsRecordManager.getMappingInfo() != null ? mSmsRecordManager.getMappingInfo().dbInitTime : -1;
    }

    /**
     * Sms Sdk version
     */
    public String getVersionCode() {
        return "v1.5.1";
    }

    /**
     * Sms Sdk sync start
     */
    public void startService() {
        mSmsSyncServiceConnectionManager.start();
    }

    /**
     * Sms Sdk sync stop
     */
    public void stopService() {
        mSmsSyncServiceConnectionManager.stop();
    }

    /**
     * Turn on or turn off the sync function.
     * @param context context
     * @param allow true on, false off
     */
    public void configSyncSms(Context context, boolean allow) {
        // Stored against the application context so the setting is not tied to the caller's
        // lifetime.
        SyncPrefs.setSmsSyncEnabled(context.getApplicationContext(), allow);
    }

    public String debugInfo(Context context) {
        // Returns the summary text that SmsRecordManager.updateSmsRecords last saved through
        // UpdateInfoStore.
        return UpdateInfoStore.getUpdateInfo(context);
    }
}
