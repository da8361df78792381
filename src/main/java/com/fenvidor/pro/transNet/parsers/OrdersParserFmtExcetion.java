/*
 * IOException subtype with a no-argument and a message constructor.
 */
package com.fenvidor.pro.transNet.parsers;

import java.io.IOException;

public class OrdersParserFmtExcetion extends IOException {
 
 public OrdersParserFmtExcetion() {
  super();
 }
 
 public OrdersParserFmtExcetion(String msg) {
  super(msg);
 }

}
