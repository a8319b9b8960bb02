/*
 * Pooled request records for the sender thread. obtain reuses a pooled record or makes a new one,
 * stamps a fresh serial and opens a Parcel that starts with the request type and serial; callers
 * then append the request fields. After dispatch or failure, a record goes back to a pool that
 * holds at most four.
 */
package com.lenovo.smsparser.internal;

import android.os.Message;
import android.os.Parcel;

import com.lenovo.smsparser.utils.SmsLogger;

class ParserRequest {
  static int nextSerial = 0;
  private static final Object serialLock = new Object();
  private static final Object poolLock = new Object();
  /**
   * Head of a free list linked through nextInPool; poolSize counts its entries, and both are
   * guarded by poolLock.
   */
  private static ParserRequest pool = null;
  private static int poolSize = 0;

  private static final int MAX_POOL_SIZE = 4;

  int serial; // converted to string for printing
  int what; // SMSPARSER_REQUEST_*
  Message callback;
  Parcel data;
  ParserRequest nextInPool;

  private ParserRequest() {}

  static ParserRequest obtain(int request, Message result) {
    ParserRequest rr = null;


    synchronized (poolLock) {
      if (pool != null) {
        rr = pool;
        pool = rr.nextInPool;
        rr.nextInPool = null;
        poolSize--;
      }
    }


    if (rr == null) {
      rr = new ParserRequest();
    }

    synchronized (serialLock) {
      rr.serial = nextSerial++;
    }
    rr.what = request;
    rr.callback = result;

    rr.data = Parcel.obtain();

    if (result != null && result.getTarget() == null) {
      throw new NullPointerException("Message target must not be null");
    }

    // This header order, type then serial, is what dispatchResponse reads back first.
    rr.data.writeInt(request);
    rr.data.writeInt(rr.serial);

    return rr;
  }

  void recycle() {
    synchronized (poolLock) {
      if (poolSize < MAX_POOL_SIZE) {
        this.nextInPool = pool;
        pool = this;
        poolSize++;
        callback = null;
      }
    }
  }

  /**
   * Maps what through ParserException.fromCode, so 0 attaches no error and any other value
   * attaches INVALID_RESPONSE; it then sends the reply and releases the Parcel.
   */
  void fail(int what, Object response) {
    ParserException ex = null;
    ex = ParserException.fromCode(what);
    SmsLogger.debug("ParserRequest",
        formatSerial() + "< " + ParserRequestSender.requestName(this.what) + " error: " + ex);

    if (callback != null) {
      SmsParserDispatcher.CallbackResult.attach(callback, response, ex);
      callback.sendToTarget();
    }

    if (data != null) {
      data.recycle();
      data = null;
    }
  }

  /**
   * Zero-pads to four digits, e.g. serial 42 gives "[0042]"; longer serials print unpadded.
   */
  String formatSerial() {

    StringBuilder sb = new StringBuilder(8);
    String sn = Integer.toString(serial);

    sb.append('[');
    for (int i = 0, s = sn.length(); i < 4 - s; i++) {
      sb.append('0');
    }

    sb.append(sn);
    sb.append(']');
    return sb.toString();
  }
}
