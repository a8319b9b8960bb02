/*
 * The hand-off used by the dispatcher; each method takes the caller's binder callback and a reply
 * Message that carries the result back.
 */
package com.lenovo.smsparser.internal;

import android.os.Message;

public interface ParserRequester {

  void reportSms2(long timestamp, String sender, String messageBody, final long callTime,
      IReportSmsCallback callback, Message result);

  void parseSms(long timestamp, String sender, String messageBody, final long callTime,
      ISmsParserCallback callback, Message result);

  void queryAirline(String flightNo, IQueryAirlineCallback callback, Message result);

}
