/*
 * Counts processed groups, orders and items over one document, plus the item results of the
 * current order, which resetCurrentOrder clears at each order start. The handler increments these
 * counters and reads the derived statuses.
 */
package com.fenvidor.pro.transNet.parsers;

public class OrdersParseStats {
 private int grOrdOkCount = 0;
 private int grOrdErrCount = 0;
 private int ordOkCount = 0;
 private int ordErrCount = 0;
 private int ordItemsOkCount = 0;
 private int ordItemsErrCount = 0;
 private int currentOrdItemsOkCount = 0;
 private int currentOrdItemsErrCount = 0;
 
 public void resetCurrentOrder() {
  this.currentOrdItemsOkCount = 0;
  this.currentOrdItemsErrCount = 0;
 }
 public void incGrOrder(boolean ok) {
  if (ok) grOrdOkCount++; else grOrdErrCount++;
 }
 public void incOrder(boolean ok) {
  if (ok) ordOkCount++; else ordErrCount++;
 }
 public void incOrderItem(boolean ok) {
  if (ok) {
      ordItemsOkCount++;
   currentOrdItemsOkCount++;
  } else {
      ordItemsErrCount++;
   currentOrdItemsErrCount++;
  }
 }
 
 /**
  * 3 ok and 0 failed gives 1; 3 ok and 1 failed gives -1, and so does 0 ok, since an order without
  * items is not a success.
  */
 public int getCurrentOrderStatus() {
  if (this.currentOrdItemsOkCount != 0 && this.currentOrdItemsErrCount <= 0) return 1;
  else return -1;
 }
 
 /**
  * -1 if any error was counted anywhere in the document, else 1.
  */
 public int getGlobalStatus() {
  if ((this.grOrdErrCount+this.ordErrCount+this.ordItemsErrCount) > 0) return -1;
  else return 1;
 }
 
 public void printOut() {
  System.out.println(this.toString());
 }
 public String toString() {
  String s =
   "Przetworzono "+grOrdOkCount+
   " gr., odrzucono "+grOrdErrCount+".\n"+
   "Wstawiono "+ordOkCount+
   " zam., odrzucono "+ordErrCount+".\n"+
   "Wstawiono "+ordItemsOkCount+
   " poz., odrzucono "+ordItemsErrCount+".";
  return s;
 }
}
