/*
 * Front end for SMS parsing, reporting and airline queries, with replies going to binder
 * callbacks. Each public method obtains a Message from this handler whose what (1 parse, 2 report,
 * 3 query) selects the result route, and passes it to a ParserRequestSender. When the sender posts
 * that Message back carrying a CallbackResult, handleMessage runs on this handler's looper. It
 * delivers the result to the registered callback and kills the callback list.
 */
package com.lenovo.smsparser.internal;

import android.content.Context;
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lenovo.smsparser.model.Airline;
import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.utils.SmsLogger;

public final class SmsParserDispatcher extends Handler {
  private ParserRequester requester;
  private static String TAG = "SmsParserDispatcher";

  /**
   * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
   * built on a thread that has one; replies are handled there.
   */
  public SmsParserDispatcher(Context context) {
    requester = new ParserRequestSender(context);
  }

  /**
   * Holds one result or error plus the callback meant to receive it. A RemoteCallbackList is used
   * so that a callback whose process has died is dropped instead of called.
   */
  static class CallbackResult {
    private final RemoteCallbackList<IInterface> callbacks = new RemoteCallbackList<>();
    public Object result;
    public Throwable error;

    public CallbackResult(IInterface cb, Object result, Throwable error) {
      if (cb != null) {
        callbacks.register(cb);
      }
      this.result = result;
      this.error = error;
    }

    /**
     * Stores a holder with no registered callback in the Message, so only the error or result
     * travels with it.
     */
    public static CallbackResult attach(Message cookie, Object result, Throwable error) {
      CallbackResult mr = new CallbackResult(null, result, error);
      cookie.obj = mr;
      return mr;
    }

    /**
     * kill unregisters every callback and disables the list, so each CallbackResult serves a
     * single delivery.
     */
    public void release() {
      callbacks.kill();
    }
  }

  private void dispatchParseResult(Message msg) {
    if (msg.obj != null && msg.obj instanceof CallbackResult) {
      CallbackResult mr = (CallbackResult) msg.obj;
      // A non-null error is only logged, and the callback is not invoked.
      if (mr.error != null) {
        SmsLogger.debug(TAG, "result " + mr.error.toString());
        mr.release();
      }
      // return this as the callback's result
      else {

        notifyParseCallbacks(mr.result, mr.callbacks);
        mr.release();
      }
    } else {
      SmsLogger.debug(TAG, "processParserCallback with wrong AsyncResult");
    }
  }

  /**
   * Calls each registered item that is an ISmsParserCallback; a result that is not a LeSmsEntity
   * is delivered as null. A RemoteException ends the loop, but finishBroadcast still runs, as the
   * begin/finish pairing of RemoteCallbackList requires.
   */
  private void notifyParseCallbacks(Object result, RemoteCallbackList callbackList) {
    int N = callbackList.beginBroadcast();

    for (int i = 0; i < N; i++) {
      try {
        SmsLogger.debug(TAG, "processParserCallback");
        if (callbackList.getBroadcastItem(i) instanceof ISmsParserCallback) {
          ISmsParserCallback cb = (ISmsParserCallback) callbackList.getBroadcastItem(i);
          if (result instanceof LeSmsEntity) {
            cb.onParseResult((LeSmsEntity) result);
          } else {
            cb.onParseResult(null);
          }
          // Unregistering during a broadcast is allowed; the snapshot taken by beginBroadcast
          // keeps the indexes valid.
          callbackList.unregister(cb);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        break;
      }
    }
    callbackList.finishBroadcast();
  }

  private void dispatchReportResult(Message msg) {
    if (msg.obj != null && msg.obj instanceof CallbackResult) {
      CallbackResult mr = (CallbackResult) msg.obj;
      if (mr.error != null) {
        SmsLogger.debug(TAG, "processReportCallback " + mr.error.toString());
        mr.release();
      }
      // return this as the callback's result
      else {
        notifyReportCallbacks(mr.result, mr.callbacks);
        mr.release();
      }
    } else {
      SmsLogger.debug(TAG, "processReportCallback with wrong AsyncResult");
    }
  }

  private void notifyReportCallbacks(Object result, RemoteCallbackList callbackList) {
    int N = callbackList.beginBroadcast();

    for (int i = 0; i < N; i++) {
      try {
        if (callbackList.getBroadcastItem(i) instanceof IReportSmsCallback) {
          IReportSmsCallback cb = (IReportSmsCallback) callbackList.getBroadcastItem(i);
          // A Boolean is passed on with an empty message; any other result is reported as a
          // failure with an explanatory text.
          if (result instanceof Boolean) {
            cb.onReportResult((boolean) result, "");
          } else {
            cb.onReportResult(false, "result not casted to boolean");
          }
          callbackList.unregister(cb);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        break;
      }
    }
    callbackList.finishBroadcast();
  }

  private void dispatchQueryResult(Message msg) {
    if (msg.obj != null && msg.obj instanceof CallbackResult) {
      CallbackResult mr = (CallbackResult) msg.obj;
      if (mr.error != null) {
        SmsLogger.debug(TAG, "processQueryCallback " + mr.error.toString());
        mr.release();
      }
      // return this as the callback's result
      else {
        notifyQueryCallbacks(mr.result, mr.callbacks);
        mr.release();
      }
    } else {
      SmsLogger.debug(TAG, "processQueryCallback with wrong AsyncResult");
    }
  }

  private void notifyQueryCallbacks(Object result, RemoteCallbackList callbackList) {
    int N = callbackList.beginBroadcast();

    for (int i = 0; i < N; i++) {
      try {
        if (callbackList.getBroadcastItem(i) instanceof IQueryAirlineCallback) {
          IQueryAirlineCallback cb = (IQueryAirlineCallback) callbackList.getBroadcastItem(i);
          // Anything other than an Airline, including null, reaches the callback as null.
          if (result instanceof Airline) {
            cb.onQueryAirlineResult((Airline) result);
          } else {
            cb.onQueryAirlineResult(null);
          }
          callbackList.unregister(cb);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        break;
      }
    }
    callbackList.finishBroadcast();
  }

  public void reportSms(long timestamp, String sender, String messageBody, long callTime,
      IReportSmsCallback callback) {
    // what value 2 routes the eventual reply to dispatchReportResult.
    Message msg = obtainMessage(2);
    requester.reportSms2(timestamp, sender, messageBody, callTime, callback, msg);
  }

  public void parseSms(long timestamp, String sender, String messageBody, long callTime,
      ISmsParserCallback callback) {
    Message msg = obtainMessage(1);
    requester.parseSms(timestamp, sender, messageBody, callTime, callback, msg);
  }

  public void queryAirline(String flightNumber, IQueryAirlineCallback callback) {
    Message msg = obtainMessage(3);
    requester.queryAirline(flightNumber, callback, msg);
  }

  /**
   * The cases match the what values set in the public methods; any other value goes to the default
   * Handler.
   */
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        dispatchParseResult(msg);
        break;
      case 2:
        dispatchReportResult(msg);
        break;
      case 3:
        dispatchQueryResult(msg);
        break;
      default:
        super.handleMessage(msg);
    }
  }
}
