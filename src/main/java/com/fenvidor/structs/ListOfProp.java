/*
 * Ordered list of name/value pairs, each stored as a two-element String array in the underlying
 * Vector.
 */
package com.fenvidor.structs;

import java.util.Vector;

public class ListOfProp extends Vector{
  public void addProp(String name, String value){
    String[]strs = new String[2];
    strs[0] = name;
    strs[1] = value;
    this.add(strs);
  }
  /**
   * A linear search returns the first match, so with duplicate names the earlier entry wins; a
   * missing name gives "" rather than null.
   */
  public String getPropValue(String name){
    String[]strs;
    for(int i=0;i<this.size();i++)
    {
      strs = (String[])this.get(i);
      if(strs[0].equals(name))return strs[1];
    }
    return "";
  }
  /**
   * Each pair array is blanked and its slot set to null before the Vector itself is emptied.
   */
  public void clear(){
    String[]strs;
    for(int i=0;i<this.size();i++){
      strs = (String[])this.get(i);
      strs[0] = null;
      strs[1] = null;
      this.set(i, null);
    }
    super.clear();
  }
}
