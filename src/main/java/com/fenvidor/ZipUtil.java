/*
 * Unpacks a ZIP archive into a directory with the static unzip, and packs a directory tree into a
 * ZIP file with the instance methods. For packing, zipDirContent opens the output streams into
 * instance fields and records the root directory, then zipListDir walks the tree recursively and
 * calls putFileEntry for each regular file, which writes one entry named by the file's path
 * relative to that root. Because the streams and the root live in fields, one instance can pack
 * only one directory at a time. With progressOn set, each entry name is printed before it is
 * written.
 */
package com.fenvidor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * When true, putFileEntry calls onCompressFile once per file before writing it.
     */
    public boolean progressOn = false;
    private FileOutputStream fos = null;
    private ZipOutputStream zos = null;
    private String rootDir = "";
    /**
     * Chunk size for unzip reads and for its output buffering.
     */
    static final int BUFFER = 2048;


    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("uzycie: java ZipUtil <katalog zrodlowy> <plik docelowy>");
        } else {
            try {
                ZipUtil zu = new ZipUtil();
                zu.progressOn=true;
                zu.zipDirContent(args[0], args[1]);
                System.out.print("\nKatalog " + args[0] + " zostal skomprymowany do pliku: "
                        + args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rozpakowuje wszystkie pliki z archiwum ZIP|JAR do podanego katalogu.
     * @param String zipPath
     * @param String destDir
     * @return String[] - tablica zawierajaca liste rozpakowanych plikow
     */
    public static String[] unzip(String zipPath, String destDir)  throws IOException, FileNotFoundException
    {
        // Tworzymy tymczasowy vector na liste plikow
        Vector v = new Vector();

        // jesli ciag destDir nie konczy sie / lub \ to dokladamy /
        if (!(destDir.endsWith("/") || destDir.endsWith("\\"))) {
          // The trailing slash makes destDir plus the entry name a path inside destDir, e.g. "out"
          // with entry "a/b.txt" gives "out/a/b.txt" instead of "outa/b.txt".
          destDir = destDir + "/";
        }

        // The canonical base ends with a separator so the prefix check cannot accept a sibling,
        // e.g. "/tmp/out2/x" does not start with "/tmp/out/".
        String basePath = new File(destDir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
          basePath = basePath + File.separator;
        }

        BufferedOutputStream dest = null;
        FileInputStream fis = new FileInputStream(zipPath);
        ZipInputStream zis =
          new ZipInputStream(new BufferedInputStream(fis));

        try {
          ZipEntry entry;
          while ((entry = zis.getNextEntry()) != null) {
            int count;
            byte data[] = new byte[BUFFER];
            File outFile = new File(destDir + entry.getName());
            // An entry resolving outside the base, such as "../x.txt", aborts the whole unzip with
            // an IOException; files already extracted stay on disk.
            if (!outFile.getCanonicalPath().startsWith(basePath)) {
              throw new IOException("Wpis archiwum poza katalogiem docelowym: " + entry.getName());
            }
            if (entry.isDirectory()) {
              // Directory entries only create directories and are not added to the returned list.
              outFile.mkdirs();
              continue;
            }
            // Parents are created here because an archive need not hold directory entries before
            // its files.
            outFile.getParentFile().mkdirs();
            // dodajemy wpis na wyjsciowa tablice
            v.add(entry.getName());
            FileOutputStream fos = new FileOutputStream(outFile);
            dest = new BufferedOutputStream(fos, BUFFER);
            try {
                // read returns -1 at the end of the current entry, after which getNextEntry moves
                // to the next one.
                while ((count = zis.read(data, 0, BUFFER))!= -1) {
                    dest.write(data, 0, count);
                }
            }
            finally {
                dest.flush();
                dest.close();
            }
          }
        }
        finally {
          zis.close();
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }



//  ----- archiwizacja zawartosci katalogu ------------------------------------

  /**
   * Kompresuje zawartosc katalogu do pliku tymczasowego
   * @param String dirPath - sciezka do katalogu z plikami
   * @return String - sciezka do pliku tymczasowego ze spakowanymi plikami
   * @throws IOException
   */
    public String zipDirContent (String dirPath) throws IOException {
        // tworzymy plik tymczasowy
        File tmpFile =File.createTempFile("zu_",".zip");
        // createTempFile creates an empty file, which the two-argument overload then overwrites
        // with the archive.
        String tmpFilePath=tmpFile.getPath();
        // zip'uj
        zipDirContent(dirPath,tmpFilePath);
        return tmpFilePath;
    }

    /**
     * Kompresuje zawartosc katalogu do pliku
     * @param String dirPath - sciezka do katalogu z plikami
     * @param String zipFilePath - sciezka do pliku wynikowego
     * @throws IOException
     */
    public void zipDirContent (String dirPath, String zipFilePath) throws IOException {
        // The streams are kept in fields so putFileEntry can write to zos throughout the
        // recursion.
        fos = new FileOutputStream(zipFilePath);
        try {
            zos = new ZipOutputStream(fos);
            // rootDir is the prefix stripped from every file path to form its entry name.
            rootDir=dirPath;
            zipListDir(dirPath);
        } finally {
            zos.flush();
            zos.close();
            fos.close();
        }
    }

    // zapisuje liste plikow do pliku ZIP
    private void zipListDir(String dirName) throws IOException {
        File dirObj = new File(dirName);
        // A missing path or a plain file adds nothing, and empty directories produce no entries.
        if (dirObj.exists() && dirObj.isDirectory()) {
            File[] fileList = dirObj.listFiles();
            for (int i=0; i<fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    zipListDir(fileList[i].getPath());
                }  else if (fileList[i].isFile()) {
                    // kompresuj plik
                    putFileEntry(fileList[i].getPath());
                }
            }
        }
    }

    private void putFileEntry(String filePath) throws IOException {
        // Example: rootDir "data" and file "data\sub\a.txt" give "\sub\a.txt", then "/sub/a.txt",
        // then "sub/a.txt"; this relies on each path starting with rootDir, which holds because
        // zipListDir builds them from it.
        String entryPath = filePath.substring(rootDir.length()).replace(File.separatorChar, '/');
        if (entryPath.startsWith("/")) entryPath = entryPath.substring(1);
        if (progressOn) this.onCompressFile(entryPath);
        FileInputStream fis = new FileInputStream(filePath);
        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
            // przygotowujemy wpis w pliku ZIP
            ZipEntry fileEntry = new ZipEntry(entryPath);
            zos.putNextEntry(fileEntry);
            // skanuj i dopisz pliki do archiwum
            int bufSize = 1024;
            byte[] data = new byte[bufSize];
            int byteCount;
            int doneSize = 0;
            // The next putNextEntry call closes this entry, so the loop only has to write the
            // bytes.
            while ((byteCount = bis.read(data, 0, bufSize)) > -1) {
                zos.write(data, 0, byteCount);
                if (progressOn) {
                    doneSize += byteCount;
                }
            }
        } finally {
            // Only the input file is closed; zos stays open for further entries until
            // zipDirContent closes it.
            bis.close();
        }
    }

    // ------------ progress ---------------------------------------------------------
    public void onCompressFile (String filePath) {
        // Starts a new console line per file.
        System.out.print("\n"+filePath+":");
    }

    public void onCompressData (String filePath, int doneSize) {
        System.out.print("\0.");
    }

}
