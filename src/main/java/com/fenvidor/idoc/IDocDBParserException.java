/*
 * Defines a checked exception that carries an integer error code along with the usual message and
 * cause. Constructors that take no code set it to -1. IDocFmt.callDBParser throws it with the
 * database procedure's non-zero result as the code, which getErrorCode returns.
 */
package com.fenvidor.idoc;

public class IDocDBParserException extends Exception {
  private int errorCode;

  public IDocDBParserException() {
      this.errorCode = -1;
  }
  public IDocDBParserException(String message) {
      super(message);
      this.errorCode = -1;
  }
  public IDocDBParserException(String message, Throwable cause) {
      super(message, cause);
      this.errorCode = -1;
  }
  public IDocDBParserException(Throwable cause) {
      super(cause);
      this.errorCode = -1;
  }
  public IDocDBParserException(int errorCode) {
      this.errorCode = errorCode;
  }
  public IDocDBParserException(String message, int errorCode) {
      super(message);
      this.errorCode = errorCode;
  }
  public IDocDBParserException(String message, Throwable cause, int errorCode) {
      super(message, cause);
      this.errorCode = errorCode;
  }
  public IDocDBParserException(Throwable cause, int errorCode) {
      super(cause);
      this.errorCode = errorCode;
  }
  public int getErrorCode() {
      return this.errorCode;
  }
}
