/*
 * Decodes files in place with a key, choosing the algorithm either by code or by a name prefix
 * that ignores case. decodeFile checks that the file is writable and dispatches on the algorithm.
 * The RC4 path streams the file through an RC4 instance into a sibling ".decoded" file and then
 * moves that file over the original. A key must be set with one of the setKey methods before
 * decoding. decodeFiles handles a list of paths in order and stops at the first exception.
 */
package com.fenvidor.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;

public class Decoder {
  public static byte ALG_RC4          = -2;
  public static byte ALG_RH5          = 2;
  /**
   * Every constructor sets this through setAlgorithm, so it holds only one of the two accepted
   * codes.
   */
  private byte algorithm;
  private byte key[];
  
  public Decoder(byte algorithm) {
    setAlgorithm(algorithm);
  }

  public Decoder(byte algorithm, byte[] key) {
    setAlgorithm(algorithm);
    setKey(key);
  }

  public Decoder(String algPrefix) {
    setAlgorithm(algPrefix);
  }
  
  public Decoder(String algPrefix, byte[] key) {
    setAlgorithm(algPrefix);
    setKey(key);
  }
  
  /**
   * Accepts only the value of ALG_RC4 or ALG_RH5; a rejected value leaves the field unchanged.
   */
  public void setAlgorithm(byte algorithm) throws InvalidParameterException {
    if (!(
         (algorithm == ALG_RC4)
        ||(algorithm == ALG_RH5)
     )) throw new InvalidParameterException(new StringBuffer("Not suported algorithm [").append(algorithm).append("].").toString());
    this.algorithm = algorithm;
  }

  /**
   * Matching ignores case, so "rc4" and "RC4" both select ALG_RC4; any other text, including an
   * empty string, throws.
   */
  public void setAlgorithm(String algPrefix) throws InvalidParameterException{
    if (algPrefix.equalsIgnoreCase("RC4")) {
      algorithm = ALG_RC4;
    } else if (algPrefix.equalsIgnoreCase("RH5")) {
      algorithm = ALG_RH5;
    } else {
      throw new InvalidParameterException(new StringBuffer("Not suported algorithm '").append(algPrefix).append("'.").toString());
    }
  }

  /**
   * Czyta klucz z podanego jako parametr, pliku klucza.<br/>
   * Nie sprawdza czy plik posiada poprawne rozszerzenie (*.key).
   * @param filePath Ścieżka do tego pliku
   * @throws java.io.IOException */
  public void setKey(String filePath) throws InvalidParameterException, IOException {
    // The whole file content becomes the key, sized by available() and filled by a single read.
    FileInputStream inStream = new FileInputStream(filePath);
    this.key = new byte[inStream.available()];
    inStream.read(this.key);
    inStream.close();
  }

  /**
   * Ustawia klucz
   */
  public void setKey(byte[] key) {
    this.key = key;
  }

  public void decodeFiles(String[] filePaths) throws InvalidKeyException, InvalidParameterException, IOException {
    for (int i=0; i<filePaths.length; i++) {
      String path = filePaths[i];
      decodeFile(path);
    }
  }
  
  public void decodeFile(String filePath) throws InvalidKeyException, InvalidParameterException, IOException {
    File f = new File(filePath);
    // canWrite also returns false for a path that does not exist, so a missing file is reported as
    // not writable.
    if (!f.canWrite())
      throw new IOException(new StringBuffer("Can't write to file ").append(filePath).toString());
    if (this.algorithm == ALG_RC4)
      decodeFileRC4(f);
    else if (this.algorithm == ALG_RH5)
      decodeFileRH5(f);
    else
      throw new InvalidParameterException(new StringBuffer("Not suported algorithm [").append(this.algorithm).append("].").toString());
  }

  private void decodeFileRC4(File sourceFile) throws InvalidKeyException, InvalidParameterException, IOException {
    // Output goes to a temporary sibling whose name adds ".decoded" to the source's absolute path.
    File decodedFile = new File(new StringBuffer(sourceFile.getAbsolutePath()).append(".decoded").toString());
    FileInputStream inStream = null;
    OutputStream outStream = null;
    try {
      inStream = new FileInputStream(sourceFile);
      outStream = new FileOutputStream(decodedFile);
      // Data is processed in chunks of at most 10 bytes, and only the count actually read is
      // passed to encrypt, which matters for a short final chunk.
      byte buffer[] = new byte[10];
      int length;
      RC4 cipher = new RC4();
      cipher.setKey(this.key);
      while ( (length = inStream.read(buffer)) != -1 )
        outStream.write(cipher.encrypt(buffer, length));
    } finally {
      if (outStream != null) outStream.close();
      if (inStream != null) inStream.close();
    }
    // The streams are closed before this move so all output is written first; REPLACE_EXISTING
    // lets the decoded copy overwrite the source, leaving only the decoded file.
    Files.move(decodedFile.toPath(), sourceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  private void decodeFileRH5(File sourceFile)  throws InvalidParameterException, IOException {
    // TODO Implement this method
    throw new InvalidParameterException("RH5 is not implemented yet.");
  }
}
