/*
 * Carries parser requests from callers to one background HandlerThread. Each public entry point
 * obtains a ParserRequest, appends its arguments and the caller's binder callback to the request
 * Parcel, and posts it as EVENT_SEND. On the looper thread the request is added to the pending
 * list and decoded by dispatchResponse. It is then run against SmsParserManager or AirlineManager,
 * and the result goes back as a CallbackResult through the request's reply Message. The pending
 * list and its counter are shared with removePending and guarded by synchronizing on the list.
 */
package com.lenovo.smsparser.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.lenovo.smsparser.AirlineManager;
import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.smsparser.model.Airline;
import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.utils.SmsLogger;

import java.util.ArrayList;

public final class ParserRequestSender implements ParserRequester {

  /**
   * Requests currently being dispatched; every access synchronizes on this list.
   */
  private final ArrayList<ParserRequest> pending;

  protected Context context;
  /**
   * Decremented once per handled request but kept from going below zero.
   */
  int inFlight;
  int pendingCount;

  HandlerThread thread;
  SenderHandler handler;

  public ParserRequestSender(Context context) {
    super();
    pending = new ArrayList<>();
    this.context = context;
    inFlight = 0;
    pendingCount = 0;
    // Every request runs in order on this single looper thread, so parsing and queries stay off
    // the caller's thread.
    thread = new HandlerThread("SmsParserSender");
    thread.start();
    Looper looper = thread.getLooper();
    handler = new SenderHandler(looper);
  }

  /**
   * Used for log lines; codes 1 to 3 match the request types that dispatchResponse decodes.
   */
  static String requestName(int request) {
    switch (request) {
      case 1:
        return "SMSPARSER_REQUEST_PARSE_SMS";
      case 2:
        return "SMSPARSER_REQUEST_REPORT_SMS";
      case 3:
        return "SMSPARSER_REQUEST_QUERY_AIRLINE";
      default:
        return "<unknown request>";
    }
  }

  private void send(ParserRequest rr) {
    Message msg;

    // Posting to the handler lets the caller return at once; the work and the reply happen on the
    // sender thread.
    msg = handler.obtainMessage(SenderHandler.EVENT_SEND, rr);

    msg.sendToTarget();
  }

  /**
   * Linear search by serial. It returns null when the serial is not pending, for example when a
   * normal dispatch has already removed it.
   */
  private ParserRequest removePending(int serial) {
    int i, s;
    ParserRequest ret = null;

    synchronized (pending) {
      for (i = 0, s = pending.size(); i < s; i++) {
        ParserRequest rr = pending.get(i);

        if (rr.serial == serial) {
          ret = pending.remove(i);

          if (pendingCount > 0) {
            pendingCount--;
          }

          break;
        }
      }
    }

    return ret;
  }

  class SenderHandler extends Handler implements Runnable {
    public static final int EVENT_SEND = 1;


    public SenderHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      ParserRequest rr = (ParserRequest) msg.obj;

      switch (msg.what) {
        case EVENT_SEND:
          // Tracks whether inFlight was already decremented, so the error path and the final check
          // together decrement it at most once.
          boolean alreadySubtracted = false;
          try {
            synchronized (pending) {
              pending.add(rr);
              pendingCount++;
            }

            if (inFlight > 0) {
              inFlight--;
            }

            alreadySubtracted = true;

            int serial = rr.serial;
            // dispatchResponse recycles rr into the pool, so the serial is copied beforehand and
            // removal uses the copy.
            dispatchResponse(rr);
            removePending(serial);
          } catch (RuntimeException exc) {
            SmsLogger.error("SmsParser", exc.toString());
            // If the request is still pending, or failed before the counter step, it is failed
            // with code 2. ParserException.fromCode turns that into INVALID_RESPONSE, so the reply
            // Message carries an error.
            if (removePending(rr.serial) != null || alreadySubtracted == false) {
              rr.fail(2, null);
              rr.recycle();
              rr = null;
            }
          }

          if (alreadySubtracted == false && inFlight > 0) {
            inFlight--;
          }

          break;
      }
    }

    @Override
    public void run() {
    }
  }

  /**
   * Rewinds the Parcel and reads fields in the same order the entry points wrote them: type,
   * serial, one int, then the fields for that type. Any change to a writer must be mirrored here.
   */
  private void dispatchResponse(ParserRequest rr) {
    int type;

    rr.data.setDataPosition(0);

    type = rr.data.readInt();
    int serial = rr.data.readInt();

    switch (type) {
      // Parsing runs synchronously; the entity and the caller's ISmsParserCallback then return to
      // the dispatcher through rr.callback.
      case 1:
        int netWorkStatus = rr.data.readInt();
        long timestamp = rr.data.readLong();
        String sender = rr.data.readString();
        String messageBody = rr.data.readString();
        long callTime = rr.data.readLong();
        IBinder cbBinder = rr.data.readStrongBinder();
        LeSmsEntity leSmsEntity =
            SmsParserManager.getInstance(context).parseMessage(timestamp, sender, messageBody,
                callTime);
        ISmsParserCallback smsParserCallBack = ISmsParserCallback.Stub.asInterface(cbBinder);
        SmsParserDispatcher.CallbackResult callbackResult =
            new SmsParserDispatcher.CallbackResult(smsParserCallBack, leSmsEntity, null);
        if (rr.callback != null) {
          rr.callback.obj = callbackResult;
          rr.callback.sendToTarget();
        }
        rr.data.recycle();
        rr.data = null;
        rr.recycle();
        break;
      // The report completes through a listener, so the reply is sent and rr and its Parcel are
      // released only when the listener is called.
      case 2:
        int netWorkStatus1 = rr.data.readInt();
        long timestamp1 = rr.data.readLong();
        String sender1 = rr.data.readString();
        String messageBody1 = rr.data.readString();
        long callTime1 = rr.data.readLong();
        IBinder cbBinder1 = rr.data.readStrongBinder();
        SmsParserManager.getInstance(context).reportSms(timestamp1, sender1, messageBody1, callTime1,
            new SmsParserManager.OnReportSmsListener() {
              @Override
              public void onReportResult(boolean reportSuccess) {
                IReportSmsCallback binder = IReportSmsCallback.Stub.asInterface(cbBinder1);
                SmsParserDispatcher.CallbackResult result =
                    new SmsParserDispatcher.CallbackResult(binder, reportSuccess, null);
                if (rr.callback != null) {
                  rr.callback.obj = result;
                  rr.callback.sendToTarget();
                }
                rr.data.recycle();
                rr.data = null;
                rr.recycle();
              }

              // A network failure reaches the caller as an unsuccessful report.
              @Override
              public void onNetworkError(String errMessage) {
                IReportSmsCallback binder = IReportSmsCallback.Stub.asInterface(cbBinder1);
                SmsParserDispatcher.CallbackResult result =
                    new SmsParserDispatcher.CallbackResult(binder, false, null);
                SmsLogger.debug("SmsParser", "" + (rr.callback == null));
                if (rr.callback != null) {
                  rr.callback.obj = result;
                  rr.callback.sendToTarget();
                }
                rr.data.recycle();
                rr.data = null;
                rr.recycle();
              }
            });

        break;
      // The airline lookup is synchronous like parsing; a non-Airline result is later delivered to
      // the callback as null.
      case 3:

        int netWorkStatus2 = rr.data.readInt();
        String flightNo = rr.data.readString();
        IBinder cbBinder2 = rr.data.readStrongBinder();
        Airline airline = AirlineManager.getInstance(context).queryAirlineSync(flightNo);
        IQueryAirlineCallback binder = IQueryAirlineCallback.Stub.asInterface(cbBinder2);
        SmsParserDispatcher.CallbackResult result =
            new SmsParserDispatcher.CallbackResult(binder, airline, null);
        if (rr.callback != null) {
          rr.callback.obj = result;
          rr.callback.sendToTarget();
        }
        rr.data.recycle();
        rr.data = null;
        rr.recycle();

        break;
      // Unknown types only release the Parcel and the record, and send no reply.
      default:
        rr.data.recycle();
        rr.data = null;
        rr.recycle();
    }
  }

  @Override
  public void reportSms2(long timestamp, String sender, String messageBody, final long callTime,
      IReportSmsCallback callback, Message result) {
    ParserRequest rr =
        ParserRequest.obtain(2, result);


    SmsLogger.debug("SmsParser", rr.formatSerial() + "> " + requestName(rr.what));
    // Fills the int slot that dispatchResponse reads as netWorkStatus.
    rr.data.writeInt(4);
    rr.data.writeLong(timestamp);
    rr.data.writeString(sender);
    rr.data.writeString(messageBody);
    rr.data.writeLong(callTime);
    // callback must be non-null. Its binder travels in the Parcel and is turned back into an
    // IReportSmsCallback on the sender thread.
    rr.data.writeStrongBinder(callback.asBinder());

    send(rr);
  }

  @Override
  public void parseSms(final long timestamp, String sender, String messageBody, long callTime,
      ISmsParserCallback callback, Message result) {
    ParserRequest rr =
        ParserRequest.obtain(1, result);

    SmsLogger.debug("SmsParser", rr.formatSerial() + "> " + requestName(rr.what));

    rr.data.writeInt(4);
    rr.data.writeLong(timestamp);
    rr.data.writeString(sender);
    rr.data.writeString(messageBody);
    rr.data.writeLong(callTime);
    rr.data.writeStrongBinder(callback.asBinder());
    send(rr);
  }

  @Override
  public void queryAirline(String flightNo, IQueryAirlineCallback callback, Message result) {
    ParserRequest rr =
        ParserRequest.obtain(3, result);

    SmsLogger.debug("SmsParser", rr.formatSerial() + "> " + requestName(rr.what));

    // Same slot that the SMS requests fill with 4; the flight number and binder follow it.
    rr.data.writeInt(1);

    rr.data.writeString(flightNo);

    rr.data.writeStrongBinder(callback.asBinder());

    send(rr);

  }

}
