/*
 * RC4 stream cipher: setKey builds the 256-entry permutation and resets both indexes, then encrypt
 * XORs the data with successive keystream bytes, so the same call also decrypts.
 */
package com.fenvidor.security;

import java.security.InvalidKeyException;

/**
 * RC4 (klucz od 1 do 256 bajtow); stan strumienia przechodzi miedzy kolejnymi wywolaniami encrypt()
 */
public class RC4 {
  private int[] s;
  private int i, j;

  public void setKey(byte[] key) throws InvalidKeyException {
    if (key.length < 1 || key.length > 256) throw new InvalidKeyException("Key length must be between 1 and 256 bytes");
    s = new int[256];
    for (int k = 0; k < 256; k++) s[k] = k;
    for (int k = 0, l = 0; k < 256; k++) {
      // Key bytes are signed, but masking with 0xFF keeps l in 0..255; a key byte of -1 adds the
      // same as 255 would.
      l = (l + s[k] + key[k % key.length]) & 0xFF;
      int t = s[k]; s[k] = s[l]; s[l] = t;
    }
    i = 0;
    j = 0;
  }

  public byte[] encrypt(byte[] buf, int length) {
    byte[] res = new byte[length];
    for (int k = 0; k < length; k++) {
      i = (i + 1) & 0xFF;
      j = (j + s[i]) & 0xFF;
      int t = s[i]; s[i] = s[j]; s[j] = t;
      res[k] = (byte) (buf[k] ^ s[(s[i] + s[j]) & 0xFF]);
    }
    return res;
  }
}
