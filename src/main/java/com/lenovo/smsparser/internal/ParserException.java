/*
 * Wraps a numeric request status in an unchecked exception; fromCode turns zero into null and
 * every other code into INVALID_RESPONSE.
 */
package com.lenovo.smsparser.internal;

public class ParserException extends RuntimeException {
  private ErrorCode error;

  public enum ErrorCode {
    INVALID_RESPONSE
  }

  public ParserException(ErrorCode error) {
    super(error.toString());
    this.error = error;
  }

  public static ParserException fromCode(int code) {
    switch (code) {
      case 0:
        return null;

      default:
        return new ParserException(ErrorCode.INVALID_RESPONSE);
    }
  }
}
