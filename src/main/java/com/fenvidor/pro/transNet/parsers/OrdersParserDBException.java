/*
 * IOException subtype thrown when a stored procedure returns a non-zero result code.
 */
package com.fenvidor.pro.transNet.parsers;

import java.io.IOException;

public class OrdersParserDBException extends IOException {
 
 public OrdersParserDBException() {
  super();
 }
 
 public OrdersParserDBException(String msg) {
  super(msg);
 }

}
