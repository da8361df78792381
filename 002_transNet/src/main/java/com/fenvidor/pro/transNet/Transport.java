package com.fenvidor.pro.transNet;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.fenvidor.ProcessUtil;
import com.fenvidor.StrExt;
import com.fenvidor.net.URL;
import com.fenvidor.net.URLSyntaxException;
import com.fenvidor.pro.transNet.parsers.ConfigDestTransDlg;
import com.fenvidor.pro.transNet.parsers.ConfigSrcTransDlg;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Vector;

import org.apache.oro.io.GlobFilenameFilter;

public class Transport extends TransportData {
    public boolean activeMode = false;
    public boolean binaryTransfer = true;
    public boolean debug = false;
    private int FOkCount = 0;
    public String tlsWrapHost = "localhost";
    public String bufDirectory = "./buf.tmp";
    public int tlsWrapPort = 7000;

    public Transport(
            String id,
            String name,
            boolean visible,
            boolean enabled,
            boolean checked,
            String parser,
            String parserParams,
            boolean waitForParser,
            int srcSecurity,
            String srcUrl,
            String srcPassword,
            ConfigSrcTransDlg cstd,
            int descSecurity,
            String destUrl,
            String destPassword,
            ConfigDestTransDlg cdtd) {
        super(id, name, visible, enabled, checked, parser, parserParams, waitForParser,
                srcSecurity, srcUrl, srcPassword, cstd,
                descSecurity, destUrl, destPassword, cdtd);
    }

    public void setDebugState(boolean debug) {
        this.debug = debug;
    }

    public int getProcessedDocsCount() {
        return FOkCount;
    }

    public String describeTransport() {
        return new StringBuffer("Transport ").append(srcUrl).append(" ==> ").append(destUrl).toString();
    }

    public void process(FrmMain frmMain, String tlsWrapHost, int tlsWrapPort, String bufDirectory)
            throws FTPException, IOException, URLSyntaxException, TransportException {
        this.tlsWrapHost = tlsWrapHost;
        this.tlsWrapPort = tlsWrapPort;
        this.bufDirectory = bufDirectory;
        FOkCount = 0;
        Vector files = null;
        String srcProtocol = new URL(srcUrl).getProtocol();
        String destProtocol = new URL(destUrl).getProtocol();
        if (srcProtocol.equalsIgnoreCase("ftp") && destProtocol.equalsIgnoreCase("file")) {
            files = moveFTPDir2LocalDir(frmMain, srcUrl, srcPassword, srcSecurity, destUrl);
        } else if (srcProtocol.equalsIgnoreCase("file") && destProtocol.equalsIgnoreCase("ftp")) {
            files = moveLocalDir2FTPDir(frmMain, srcUrl, destUrl, destPassword, destSecurity);
        } else throw new TransportException(new StringBuffer("Transport ").append(srcProtocol).
                append(" -> ").append(destProtocol).
                append(" nie jest obslugiwany w tej wersji.").
                toString());
        if (files != null && parser != null && !parser.equals("")) {
            int c = files.size();
            for (int i = 0; i < c; i++) {
                String[] cmdArray = prepareCommandArray(parser, (String) (files.elementAt(i)));
                frmMain.writeLog("INFO", "proccess.parse()", "Parsowanie pliku", strArr2Str(cmdArray, " "), true);
                int pr = 0;
                String msg = new StringBuffer("Blad wykonania parsera, kod wyjscia: ")
                        .append(pr).append(", linia polecen: ").
                        append(strArr2Str(cmdArray, " ")).toString();
                try {
                    pr = ProcessUtil.exec(cmdArray, waitForParser);
                    if (pr != 0) {
                        msg = new StringBuffer("Blad wykonania parsera, kod wyjscia: ")
                                .append(pr).append(", linia polecen: ").
                                append(strArr2Str(cmdArray, " ")).toString();
                        frmMain.writeLog("BLAD", "Transport.process()", msg, (String) files.elementAt(i), true);
                    }
                } catch (InterruptedException ie) {
                    frmMain.writeLog("BLAD", "Transport.process()", new StringBuffer(msg).append("\n")
                            .append("InterruptedException: " + ie.getMessage()).toString(), (String) files.elementAt(i), true);
                }
            }
        }
    }

    // -------------- moveFile ------------------
    public static boolean moveFile(File src, File dest, boolean replaceDest, boolean mkDirs) {
        boolean res = false;
        try {
            if (mkDirs)
                try {
                    dest.mkdirs();
                } catch (Exception ee) {
                }
            if (replaceDest)
                try {
                    dest.delete();
                } catch (Exception ee) {
                }
            res = src.renameTo(dest);
        } catch (Exception e) {
        }
        return res;
    }

    // -------------- moveFTPDir2LocalDir ------------------
    public Vector moveFTPDir2LocalDir(
            FrmMain frmMain,
            String srcStrUrl,
            String srcPassword,
            int srcSecurity,
            String destStrUrl)
            throws TransportException, URLSyntaxException, FTPException, IOException {
        Vector res = new Vector();
        // Get settings from the URLs
        String wrongUrl = "";
        try {
            wrongUrl = srcStrUrl;
            com.fenvidor.net.URL srcUrl = new com.fenvidor.net.URL(srcStrUrl);
            int port = srcUrl.getPort();
            if (port == -1) port = srcUrl.getDefaultPort();
            String host = srcUrl.getHost();
            String user = srcUrl.getUserInfo();
            String remoteDir = srcUrl.getDirectory();
            if (srcSecurity > 0) {
                user = new StringBuffer(String.valueOf(user)).append("@").append(host).append(":").append(port).toString();
                host = tlsWrapHost;
                port = tlsWrapPort;
            }
            wrongUrl = destStrUrl;
            com.fenvidor.net.URL destUrl = new com.fenvidor.net.URL(destStrUrl);
            String destDirPath = destUrl.getDirectory();
            File destDir = new File(destDirPath);
            destDirPath = destDir.getAbsolutePath();
            destDir.mkdirs();
            frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Laczenie z serwerem FTP", host, false);
            FTPClient ftp = new FTPClient(host, port);
            ftp.setTimeout(3 * 60 * 1000);
            ftp.login(user, srcPassword);
            if (activeMode) ftp.setConnectMode(FTPConnectMode.ACTIVE);
            else ftp.setConnectMode(FTPConnectMode.PASV);
            if (binaryTransfer) ftp.setType(FTPTransferType.BINARY);
            else ftp.setType(FTPTransferType.ASCII);
            if (remoteDir != null && !remoteDir.equals("") && !remoteDir.equals(".")) {
                frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Zmiana katalogu na", remoteDir, false);
                ftp.chdir(remoteDir);
            }

            try {
                String lsMask = cstd.getLsMask();
                frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Listowanie poszukiwaniu plikow", lsMask, false);
                String[] commitFiles = ftp.dir(lsMask, false);
                for (int i = 0; i < commitFiles.length; i++) {
                    if (i == 0) {
                        try {
                            ftp.mkdir(cstd.getArcDir());
                        } catch (Exception e) {
                        }
                    }
                    String srcLsFile = commitFiles[i];
                    String normalFileName = cstd.transformFileName(srcLsFile);
                    frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Pobieranie pliku", normalFileName, true);
                    int etap = 0;
                    try {
                        if (cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_NEWFILE) {
                            // Copy data file
                            etap = 1;
                            String destCommitFile = cdtd.transformFileName(normalFileName);
                            File ldf = localFile(destDirPath, destCommitFile);
                            if (ldf.exists()) ldf.delete();
                            File lnf = localFile(destDirPath, normalFileName);
                            if (lnf.exists()) lnf.delete();

                            etap = 2;
                            ftp.get(new StringBuffer(destDirPath).append(File.separatorChar).
                                    append(normalFileName).toString(), normalFileName);

                            // Move data file in remote site
                            etap = 3;
                            try {
                                ftp.delete(new StringBuffer(String.valueOf(cstd.getArcDir())).append("/").
                                        append(normalFileName).toString());
                            } catch (Exception e) {
                            }
                            ftp.rename(normalFileName, new StringBuffer(String.valueOf(cstd.getArcDir())).append("/").
                                    append(normalFileName).toString());
                            ftp.delete(srcLsFile);
                            // Create commit file
                            etap = 4;
                            ldf.createNewFile();
                        } else if (cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_RENAME) {
                            // Copy data file
                            etap = 1;
                            String destTmpFile = cdtd.transformFileName(normalFileName);
                            File ftmp = localFile(destDirPath, destTmpFile);
                            if (ftmp.exists()) ftmp.delete();
                            File fnor = localFile(destDirPath, normalFileName);
                            if (fnor.exists()) fnor.delete();

                            etap = 2;
                            ftp.get(new StringBuffer(destDirPath).append(File.separatorChar).
                                    append(destTmpFile).toString(), normalFileName);
                            // Move data file in remote site
                            etap = 3;
                            try {
                                ftp.delete(new StringBuffer(String.valueOf(cstd.getArcDir())).append("/").
                                        append(normalFileName).toString());
                            } catch (Exception e) {
                            }
                            ftp.rename(normalFileName, new StringBuffer(String.valueOf(cstd.getArcDir())).append("/").
                                    append(normalFileName).toString());
                            ftp.delete(srcLsFile);
                            // Rename data file
                            etap = 4;
                            ftmp.renameTo(fnor);
                        }
                        res.add(new StringBuffer(destDirPath).append(File.separatorChar).
                                append(normalFileName).toString());
                        FOkCount++;
                    } catch (Exception e) {
                        throw new TransportException(new StringBuffer("moveFTPDir2LocalDir(): ").
                                append(e.getMessage()).append(" \n").
                                append(srcUrl).append(" => ").append(destStrUrl).
                                append("\nBlad przy kopiowaniu pliku. Etap=").append(etap).
                                append(", plik='").append(normalFileName).append("'.\n").
                                append(e.getMessage()).toString());
                    }
                }
            }
            finally {
                try {
                    ftp.quit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            return res;
        } catch (URLSyntaxException e) {
            throw new URLSyntaxException(new StringBuffer("moveFTPDir2LocalDir(): Wrong URL ").append(wrongUrl).
                    append("\n").append(e.getMessage()).toString());
        } catch (FTPException e) {
            throw new FTPException(new StringBuffer("moveFTPDir2LocalDir(): ").append(e.getMessage()).
                    append(" \nsrcUrl=").append(srcUrl).append("\ndestStrUrl=").append(destStrUrl).
                    append("\n").append(e.getMessage()).toString());
        }
    }

    // -------------- moveLocalDir2FTPDir ------------------
    public Vector moveLocalDir2FTPDir(
            FrmMain frmMain,
            String srcStrUrl,
            String destStrUrl,
            String destPassword,
            int destSecurity)
            throws TransportException, URLSyntaxException, FTPException, IOException {
        Vector res = new Vector();
        String wrongUrl = "";
        try {
            wrongUrl = destStrUrl;
            com.fenvidor.net.URL destUrl = new com.fenvidor.net.URL(destStrUrl);
            int port = destUrl.getPort();
            if (port == -1) port = destUrl.getDefaultPort();
            String host = destUrl.getHost();
            String user = destUrl.getUserInfo();
            String remoteDir = destUrl.getDirectory();
            if (destSecurity > 0) {
                user = new StringBuffer(String.valueOf(user)).append("@").append(host).append(":").append(port).toString();
                host = tlsWrapHost;
                port = tlsWrapPort;
            }
            wrongUrl = srcStrUrl;
            com.fenvidor.net.URL srcUrl = new com.fenvidor.net.URL(srcStrUrl);
            String srcDirPath = srcUrl.getDirectory();
            File srcDir = new File(srcDirPath);
            srcDir.mkdirs();
            FTPClient ftp = null;
            frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Laczenie z serwerem FTP", host, false);
            if (port != 0) ftp = new FTPClient(host, port);
            else ftp = new FTPClient(host);
            ftp.setTimeout(3 * 60 * 1000);
            ftp.login(user, destPassword);
            if (activeMode) ftp.setConnectMode(FTPConnectMode.ACTIVE);
            else ftp.setConnectMode(FTPConnectMode.PASV);
            if (binaryTransfer) ftp.setType(FTPTransferType.BINARY);
            else ftp.setType(FTPTransferType.ASCII);
            if (remoteDir != null && !remoteDir.equals("") && !remoteDir.equals(".")) {
                try {
                    frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Zmiana katalogu na", remoteDir, false);
                    ftp.chdir(remoteDir);
                } catch (Exception e) {
                    // Remote directory is missing: create it level by level
                    Vector dirs = StrExt.splitString2Vector(remoteDir, "/\\");
                    String dir = "";
                    for (int i = 0; i < dirs.size(); i++) {
                        dir = ((String) (dirs.elementAt(i))).trim();
                        if (dir != null && !dir.equalsIgnoreCase("") && !dir.equalsIgnoreCase(".")) {
                            ftp.mkdir(dir);
                            ftp.chdir(dir);
                        }
                    }
                }
            }
            File dArc = new File(new StringBuffer(srcDirPath).append(File.separatorChar).
                    append(cstd.getArcDir()).toString());
            if (!dArc.exists()) dArc.mkdirs();

            String lsMask = cstd.getLsMask();
            frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Listowanie poszukiwaniu plikow", lsMask, false);
            FileFilter ff = new GlobFilenameFilter(lsMask);
            File[] commitFiles = srcDir.listFiles(ff);
            File commitFile;
            File normalFile = null;
            String commitFileName;
            String commitFilePath;
            String normalFileName = "";
            String destCommitFileName;
            String normalFilePath;
            boolean canTraySendMoreTimes = true;
            for (int i = 0; i < commitFiles.length; i++) {
                int etap = 0;
                try {
                    canTraySendMoreTimes = true;
                    normalFileName = "";
                    commitFile = commitFiles[i];
                    commitFileName = commitFile.getName();
                    commitFilePath = commitFile.getPath();
                    String workDir = commitFilePath.substring(0, commitFilePath.length() - commitFileName.length() - 1);
                    normalFileName = cstd.transformFileName(commitFileName);
                    normalFilePath = new StringBuffer(workDir).append(File.separatorChar).
                            append(normalFileName).toString();
                    normalFile = new File(normalFilePath);
                    frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Wysylanie pliku", normalFileName, true);
                    File archFile = new File(new StringBuffer(dArc.getPath()).append(File.separatorChar).
                            append(normalFileName).toString());
                    if (archFile.exists()) archFile.delete();
                    if (cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_NEWFILE) {
                        etap = 1;
                        destCommitFileName = cdtd.transformFileName(normalFileName);
                        try {
                            ftp.delete(destCommitFileName);
                        } catch (Exception e) {
                        }
                        try {
                            ftp.delete(normalFileName);
                        } catch (Exception e) {
                        }
                        etap = 2;
                        String nfp = normalFile.getPath();
                        ftp.put(nfp, normalFileName);
                        etap = 3;
                        normalFile.renameTo(archFile);
                        etap = 4;
                        try {
                            ftp.put(new StringBuffer(String.valueOf(normalFileName)).append("-commitFile").toString().getBytes(),
                                    destCommitFileName);
                        } catch (Exception ec) {
                            etap = 5;
                            archFile.renameTo(normalFile);
                            if (!normalFileName.equals(commitFileName)) {
                                File fdgntr = new File(commitFilePath);
                                if (!fdgntr.exists()) fdgntr.createNewFile();
                            }
                            throw ec;
                        }
                    } else if (cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_RENAME) {
                        etap = 1;
                        String destTmpFile = cdtd.transformFileName(normalFileName);
                        try {
                            ftp.delete(destTmpFile);
                        } catch (Exception e) {
                        }
                        try {
                            ftp.delete(normalFileName);
                        } catch (Exception e) {
                        }
                        etap = 2;
                        ftp.put(normalFile.getPath(), destTmpFile);
                        etap = 3;
                        normalFile.renameTo(archFile);
                        if (!normalFileName.equals(commitFileName)) {
                            File fdgntr = new File(commitFilePath);
                            if (fdgntr.exists()) fdgntr.delete();
                        }
                        etap = 4;
                        try {
                            ftp.rename(destTmpFile, normalFileName);
                        } catch (Exception ec) {
                            etap = 5;
                            archFile.renameTo(normalFile);
                            if (!normalFileName.equals(commitFileName)) {
                                File fdgntr = new File(commitFilePath);
                                if (!fdgntr.exists()) fdgntr.createNewFile();
                            }
                            throw ec;
                        }
                    }
                    res.add(normalFile.getPath());
                    FOkCount++;
                } catch (Exception e) {
                    throw new TransportException(new StringBuffer("moveLocalDir2FTPDir(): ").append(e.getMessage()).
                            append(" \n").
                            append(srcUrl).append(" => ").append(destStrUrl).
                            append("\nBlad przy kopiowaniu pliku. Etap=").append(etap).
                            append(", plik='").append(normalFileName).append("'.\n").
                            append(e.getMessage()).toString());
                }
            }
            try {
                ftp.quit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return res;
        } catch (URLSyntaxException e) {
            throw new URLSyntaxException(new StringBuffer("moveLocalDir2FTPDir(): Wrong URL ")
                    .append(wrongUrl).append("\n").append(e.getMessage()).toString());
        } catch (FTPException e) {
            throw new FTPException(new StringBuffer("moveLocalDir2FTPDir(): ").append(e.getMessage()).
                    append(" \nsrcUrl=").append(srcUrl).append("\ndestStrUrl=").append(destStrUrl).
                    append("\n").append(e.getMessage()).toString());
        }

    }

    private static File localFile(String dirPath, String name) throws IOException {
        File f = new File(new StringBuffer(dirPath).append(File.separatorChar).append(name).toString());
        String base = new File(dirPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        if (!f.getCanonicalPath().startsWith(base))
            throw new IOException("Nazwa pliku wychodzi poza katalog docelowy: " + name);
        return f;
    }

    private String strArr2Str(String[] strs, String sep) {
        String str = "";
        if (strs != null) for (int i = 0; i < strs.length; i++)
            str = new StringBuffer(str).append(strs[i]).append(sep).toString();
        return str;
    }

}
