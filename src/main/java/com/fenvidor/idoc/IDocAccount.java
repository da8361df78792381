/*
 * Declares a public class with only an empty no-argument constructor and no state.
 */
package com.fenvidor.idoc;

public class IDocAccount {

  public IDocAccount() {
  }
}
