/*
 * Checks Decoder against real files: RC4 ciphertext must read back as the expected ASCII text once
 * decodeFiles has run, and RH5 or an unknown algorithm name must raise InvalidParameterException
 * with an exact message.
 */
package com.fenvidor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.HexFormat;

import org.junit.Test;

public class DecoderTest {

  @Test
  public void rc4FileIsDecodedInPlace() throws Exception {
    // published RC4 vectors: "Attack at dawn" is longer than Decoder's 10-byte buffer, "Key" is shorter than JCE's 5 bytes
    assertEquals("Attack at dawn", decode("Secret", "459448701A190F4FA514250A38D4"));
    assertEquals("Plaintext", decode("Key", "BBF316E8D940AF0AD3"));
  }

  /**
   * Writes the hex bytes to a temp file, decodes that one path, then rereads the same path, so the
   * result matches only if Decoder rewrote the file in place.
   */
  private static String decode(String key, String hex) throws Exception {
    File f = File.createTempFile("rc4", ".dat");
    Files.write(f.toPath(), HexFormat.of().parseHex(hex));
    new Decoder("RC4", key.getBytes("US-ASCII")).decodeFiles(new String[] {f.getPath()});
    String res = new String(Files.readAllBytes(f.toPath()), "US-ASCII");
    f.delete();
    return res;
  }

  @Test
  public void rh5AndUnknownAlgorithmsAreRefused() throws Exception {
    File f = File.createTempFile("rh5", ".dat");
    try {
      new Decoder(Decoder.ALG_RH5, new byte[] {1, 2, 3, 4, 5}).decodeFile(f.getPath());
      // fail() throws AssertionError, which the InvalidParameterException handler does not catch,
      // so a missing refusal fails the test.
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
