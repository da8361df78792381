package com.fenvidor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.InvalidParameterException;

import org.junit.Test;

public class DecoderTest {

  @Test
  public void rc4FileIsDecodedInPlace() throws Exception {
    // published RC4 vector: key "Secret", plaintext "Attack at dawn" (longer than Decoder's 10-byte buffer)
    File f = File.createTempFile("rc4", ".dat");
    byte[] cipher = new BigInteger("0145A01F645FC35B383552544B9BF5", 16).toByteArray();
    Files.write(f.toPath(), java.util.Arrays.copyOfRange(cipher, 1, cipher.length));
    new Decoder("RC4", "Secret".getBytes("US-ASCII")).decodeFiles(new String[] {f.getPath()});
    assertEquals("Attack at dawn", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
    f.delete();
  }

  @Test
  public void rh5AndUnknownAlgorithmsAreRefused() throws Exception {
    File f = File.createTempFile("rh5", ".dat");
    try {
      new Decoder(Decoder.ALG_RH5, new byte[] {1, 2, 3, 4, 5}).decodeFile(f.getPath());
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("RH5 is not implemented yet.", e.getMessage());
    }
    f.delete();
    try {
      new Decoder("DES");
      fail();
    } catch (InvalidParameterException e) {
      assertEquals("Not suported algorithm 'DES'.", e.getMessage());
    }
  }
}
