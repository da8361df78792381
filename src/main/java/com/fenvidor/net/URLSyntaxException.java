/*
 * Signals an unparsable URL; because it is an IOException, IOException handlers also catch it.
 */
package com.fenvidor.net;

import java.io.IOException;

public class URLSyntaxException extends IOException
{
  public URLSyntaxException()
  {}
  public URLSyntaxException(String s)
  {
    super(s);
  }
}
