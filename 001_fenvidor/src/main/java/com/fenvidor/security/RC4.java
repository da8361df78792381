package com.fenvidor.security;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 (ARCFOUR z JCE); stan strumienia przechodzi miedzy kolejnymi wywolaniami encrypt()
 */
public class RC4 {
  private Cipher cipher;

  public void setKey(byte[] key) throws InvalidKeyException {
    try {
      cipher = Cipher.getInstance("ARCFOUR");
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
  }

  public byte[] encrypt(byte[] buf, int length) {
    return cipher.update(buf, 0, length);
  }
}
