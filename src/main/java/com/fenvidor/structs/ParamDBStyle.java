/*
 * Parses text such as "a=1;b=x=y" into name/value pairs after removing line breaks, then looks
 * values up by name.
 */
package com.fenvidor.structs;

public class ParamDBStyle {
  public String params;
  private ListOfProp  paramList = new ListOfProp();
  public  ParamDBStyle(String params) {
    this.params = params.replaceAll("\n", "").replaceAll("\r", "");
    parseParams();
  }

  private void parseParams() {
    paramList.clear();
    String[] lines = params.split(";");
    for (int i = 0; i < lines.length; i++) {
      // The limit of 2 keeps later '=' signs in the value, so "b=x=y" gives b -> "x=y"; parts with
      // no '=' are dropped and nothing is trimmed.
      String[] el = lines[i].split("=", 2);
      if (el.length == 2) paramList.addProp(el[0], el[1]);
    }
    
  }
  
  /**
   * An unknown name returns "".
   */
  public String getParamVal(String paramName) {
    return paramList.getPropValue(paramName);
  }
}
