/*
 * Moves files in one direction between an FTP server and a local directory, chosen by the
 * protocols of the source and destination URLs, and can then run an external parser on each moved
 * file. process() stores the wrap host, port and buffer directory and resets the success counter.
 * It then calls moveFTPDir2LocalDir or moveLocalDir2FTPDir and passes each returned path to
 * ProcessUtil.exec. Both move methods list files that match the source dialog's mask and map each
 * listed name to a data file name with cstd.transformFileName. They write a commit marker named by
 * cdtd.transformFileName; the commit type decides whether the marker is a separate new file or a
 * temporary name renamed at the end. Transferred data files are moved into an archive directory,
 * and the etap counter records the step reached so error messages can report it.
 */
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

	/**
	 * True selects FTP active mode and false selects passive mode; both move methods read it right
	 * after login.
	 */
	public  boolean activeMode               = false;
	/**
	 * True sets BINARY transfer type and false sets ASCII, applied once per connection.
	 */
	public  boolean binaryTransfer           = true;
	public  boolean debug                    = false;
	/**
	 * Counts files fully transferred in the latest process() run; reset at its start and
	 * incremented once per file that completes every step.
	 */
	private int     FOkCount     				 = 0;
	
	/**
	 * When a URL's security level is above zero, the connection goes to this host and tlsWrapPort
	 * instead of the URL's host; process() overwrites both before any move.
	 */
	public String tlsWrapHost           		 = "localhost";
	public String bufDirectory              = "./buf.tmp";
	public int    tlsWrapPort                = 7000;
	
	/**
	 * All settings go to TransportData; below, cstd supplies the listing mask, archive and error
	 * directory names and the listed-to-data name transform, and cdtd supplies the commit type and
	 * the data-to-marker name transform.
	 */
	public Transport(final String id, final String name, final boolean visible, final boolean enabled, 
			final boolean checked, final String parser, final String parserParams,
			final boolean waitForParser, final int srcSecurity, final String srcUrl, 
			final String srcPassword, final ConfigSrcTransDlg cstd,
			final int destSecurity, final String destUrl, final String destPassword, 
			final ConfigDestTransDlg cdtd )
	{
		super(id, name, visible, enabled, checked, parser, parserParams,
				waitForParser, srcSecurity, srcUrl, srcPassword, cstd, 
				destSecurity, destUrl, destPassword, cdtd);
	}
	
	public void setDebugState(final boolean debug){
		this.debug=debug;
	}
	
	public int getProcessedDocsCount()
  {
    return this.FOkCount;
  }
	
	public String describeTransport(){
		return new StringBuffer("Transport ")
								.append(srcUrl)
								.append(" ==> ")
								.append(destUrl)
								.toString();
	}
	
	/**
	 * Only ftp to file and file to ftp are handled, compared case-insensitively; any other pair
	 * throws TransportException before any connection is made.
	 */
	public void process(final FrmMain frmMain, final String tlsWrapHost, final int tlsWrapPort,
			final String bufDirectory) throws FTPException,	IOException, 
			URLSyntaxException, TransportException {
		this.tlsWrapHost=tlsWrapHost;
		this.tlsWrapPort=tlsWrapPort;
		this.bufDirectory=bufDirectory;
		this.FOkCount = 0;
		
		Vector files = null;
		
		final String srcProtocol  = new URL(this.srcUrl).getProtocol();
		final String destProtocol = new URL(this.destUrl).getProtocol();
		
		if (srcProtocol.equalsIgnoreCase("ftp") && destProtocol.equalsIgnoreCase("file")){
			files = this.moveFTPDir2LocalDir(frmMain, this.srcUrl, this.srcPassword, this.srcSecurity, this.destUrl);
		} else if (srcProtocol.equalsIgnoreCase("file") && destProtocol.equalsIgnoreCase("ftp")){
			files = this.moveLocalDir2FTPDir(frmMain, this.srcUrl, this.destUrl, this.destPassword, this.destSecurity);
		} else {
			throw new TransportException(
					new StringBuffer("Transport ")
							.append(srcProtocol)
							.append(" -> ")
							.append(destProtocol)
							.append(" nie jest obslugiwany w tej wersji.")
							.toString()
					);
		}
		
		// The parser runs only for a non-empty parser setting; a parser failure is logged rather
		// than thrown, so the remaining files are still parsed.
		if (files != null && parser!=null && ! parser.equals("")){
			final int c = files.size();
			for (int i=0;i<c;i++){
				final String [] cmdArray = prepareCommandArray(this.parser, (String) files.elementAt(i));

				frmMain.writeLog("INFO", "proccess.parse()", 
						"Parsowanie pliku", strArr2Str(cmdArray, " "), true);
				
				int pr = 0;
				// Built before exec so the InterruptedException handler has a message with the
				// command line; in that case pr has not been set and the text reports exit code 0.
				String msg = new StringBuffer("Blad wykonania parsera, kod wyjscia: ")
					.append(pr)
					.append(", linia polecen: ")
					.append(strArr2Str(cmdArray," "))
					.toString();
				 				
				try		{
					// waitForParser is passed on, and only a non-zero result counts as an error,
					// logged together with the file path.
					pr = ProcessUtil.exec(cmdArray, this.waitForParser);
					
					if (pr != 0){
						msg = new StringBuffer("Blad wykonania parsera, kod wyjscia: ")
							.append(pr)
							.append(", linia polecen: ")
							.append(strArr2Str(cmdArray," "))
							.toString();
						frmMain.writeLog("BLAD", "Transport.process()", msg, (String) files.elementAt(i), true);
					}
				} catch (InterruptedException ie) {
					frmMain.writeLog("BLAD", "Transport.process()", 
							new StringBuffer(msg)
									.append("\n")
									.append("InterruptedException: ")
									.append(ie.getMessage())
									.toString(), 
							(String) files.elementAt(i), true);
				}
			}
		}
	}

	/**
	 * Missing parent directories are created and the old destination deleted only when asked, and
	 * failures of those steps are ignored; the result is that of renameTo, and any exception gives
	 * false.
	 */
	public static boolean moveFile(final File src, final File dest, final boolean replaceDest, final boolean mkDirs){
		try		{
			if (mkDirs) try {
				// A destination with no parent makes getParentFile() return null; the
				// NullPointerException is swallowed by this inner catch.
				dest.getParentFile().mkdirs();
			} catch (Exception ex1){
			}
			if (replaceDest) try {
				dest.delete();
			} catch (Exception ex2){
			}
			return src.renameTo(dest);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns the absolute local paths of the downloaded data files; a file refused with reply 550
	 * during download goes to the error directory and is left out, and any other failure aborts
	 * the run.
	 */
	public Vector moveFTPDir2LocalDir(final FrmMain frmMain, final String srcStrUrl,
			final String srcPassword, final int srcSecurity, 
			final String destStrUrl) throws TransportException, 
			URLSyntaxException, FTPException, IOException {

		final Vector res = new Vector();
		// Holds whichever URL is being parsed, so the rethrown URLSyntaxException names the one
		// that failed.
		String wrongUrl = "";
		try {
			wrongUrl = srcStrUrl;
			final URL srcUrl = new URL(srcStrUrl);
			int port = srcUrl.getPort();
			// -1 means the URL gave no port, so the protocol default is used.
			if (port == -1) port = srcUrl.getDefaultPort();
			String host = srcUrl.getHost();
			String user = srcUrl.getUserInfo();
			final String remoteDir = srcUrl.getDirectory();

			//calculate security wrapper
			if (srcSecurity > 0) {
				// Example: user bob, host srv, port 21 gives user "bob@srv:21", and the connection
				// goes to tlsWrapHost:tlsWrapPort (localhost:7000 unless process() set others). A
				// null user becomes "null".
				user = new StringBuffer(String.valueOf(user))
								.append("@")
								.append(host)
								.append(":")
								.append(port)
								.toString();
				host = this.tlsWrapHost;
				port = this.tlsWrapPort;
			}

			wrongUrl = destStrUrl;
			final URL destUrl = new URL(destStrUrl);
			String destDirPath = destUrl.getDirectory();

			final File destDir = new File(destDirPath);
			// Made absolute so every local path built and returned below is absolute.
			destDirPath = destDir.getAbsolutePath();
			destDir.mkdirs();

			frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Laczenie z serwerem FTP", host, false);
			FTPClient ftp = new FTPClient(host, port);
			try	{
				// 3 * 60 * 1000 = 180000 ms, three minutes.
				ftp.setTimeout(3 * 60 * 1000);
				ftp.login(user, srcPassword);

				if (this.activeMode){
					ftp.setConnectMode(FTPConnectMode.ACTIVE);
				} else {
					ftp.setConnectMode(FTPConnectMode.PASV);
				}
				if (this.binaryTransfer){
					ftp.setType(FTPTransferType.BINARY);
				} else {
					ftp.setType(FTPTransferType.ASCII);
				}

				// An empty or "." directory means the login directory is used as is.
				if (remoteDir != null && !remoteDir.equals("") && !remoteDir.equals("."))	{
					frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Zmiana katalogu na", remoteDir, false);
					ftp.chdir(remoteDir);
				}

				final String lsMask = this.cstd.getLsMask();

				frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Listowanie poszukiwaniu plikow", lsMask, false);
				final String[] commitFiles = ftp.dir(lsMask, false);
				if (commitFiles != null) for (int i = 0; i < commitFiles.length; i++)	{
					//tworzymy podkatalogi jesli jest pierwsza iteracja
					if (i == 0)	{
						try	{
							ftp.mkdir(this.cstd.getArcDir());
						} catch (Exception e)	{
						}
						try	{
							ftp.mkdir(this.cstd.getErrDir());
						} catch (Exception e)	{
						}
					}

					final String srcLsFile = commitFiles[i];
					final String normalFileName = this.cstd.transformFileName(srcLsFile);
					String fileToGet = "";

					// Both the data file name and its marker name must resolve inside destDir; a
					// listed name such as "../x" resolves outside and is skipped with a warning.
					if (!isInsideDir(destDir, normalFileName)
							|| !isInsideDir(destDir, this.cdtd.transformFileName(normalFileName))) {
						frmMain.writeLog("UWAGA", "moveFTPDir2LocalDir()", "Nieprawidlowa nazwa pliku", srcLsFile, true);
						continue;
					}

					frmMain.writeLog("INFO", "moveFTPDir2LocalDir()", "Pobieranie pliku", normalFileName, true);

					int etap = 0;
					try
					{
						// NEWFILE order: delete old local marker and data, download, archive and
						// delete remotely, then create the empty local marker last, so the marker
						// appears only after the data file is fully written.
						if (this.cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_NEWFILE) {
							etap = 1;
							//get commit file to delete it later
							final String destCommitFile = this.cdtd.transformFileName(normalFileName);
							final File ldf = new File(new StringBuffer(destDirPath)
																				.append(File.separatorChar)
																				.append(destCommitFile)
																				.toString());
							if (ldf.exists()) ldf.delete();
							
							//remove old normal file
							final File lnf = new File(new StringBuffer(destDirPath)
																				.append(File.separatorChar)
																				.append(normalFileName)
																				.toString());
							if (lnf.exists()) lnf.delete();

							etap = 2;
							fileToGet = new StringBuffer(destDirPath)
															.append(File.separatorChar)
															.append(normalFileName)
															.toString();
							// The first argument is the local target path and the second the
							// remote name.
							ftp.get(fileToGet, normalFileName);
							etap = 3;
							//move to archive directory
							try {
								// Any earlier archived copy is removed first so the rename into
								// the archive does not collide; failure is ignored when there is
								// none.
								ftp.delete(new StringBuffer(String.valueOf(this.cstd.getArcDir()))
															.append("/")
															.append(normalFileName)
															.toString());
							} catch (Exception exx)	{
							}
							ftp.rename(normalFileName, new StringBuffer(String.valueOf(this.cstd.getArcDir()))
																	.append("/")
																	.append(normalFileName)
																	.toString());
							ftp.delete(srcLsFile);
							etap = 4;
							ldf.createNewFile();
						} else if (this.cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_RENAME) {
							etap = 1;
							//local commit file
							final String destTmpFile = this.cdtd.transformFileName(normalFileName);
							final File ftmp = new File(new StringBuffer(destDirPath)
									.append(File.separatorChar)
									.append(destTmpFile)
									.toString());
							//remove old commit
							if (ftmp.exists()) ftmp.delete();

							//remove old normal file
							final File fnor = new File(new StringBuffer(destDirPath)
									.append(File.separatorChar)
									.append(normalFileName)
									.toString());
							if (fnor.exists()) fnor.delete();
							
							etap = 2;
							fileToGet=new StringBuffer(destDirPath)
											.append(File.separatorChar)
											.append(destTmpFile)
											.toString();
							ftp.get(fileToGet,normalFileName);
							etap=3;
							//move to archive directory
							try {
								ftp.delete(new StringBuffer(String.valueOf(this.cstd.getArcDir()))
										.append("/")
										.append(normalFileName)
										.toString());
							} catch ( Exception exx) {
							}
							ftp.rename(normalFileName, new StringBuffer(String.valueOf(this.cstd.getArcDir()))
																	.append("/")
																	.append(normalFileName)
																	.toString());
							ftp.delete(srcLsFile);
							etap=4;
							ftmp.renameTo(fnor);
						}

						// Reached only after every step of the chosen commit type; the path always
						// uses the data file name, not the temporary name.
						res.add(new StringBuffer(destDirPath)
													.append(File.separatorChar)
													.append(normalFileName)
													.toString());

						this.FOkCount++;
					} catch ( FTPException e ) {
						// A 550 reply while downloading (etap 2) moves the listed file into the
						// error directory and continues with the next file; every other FTP error
						// aborts with the step number.
						if (e.getReplyCode()==550 && etap == 2) {
							frmMain.writeLog("UWAGA", "moveFTPDir2LocalDir()",
									new StringBuffer("Nie mozna pobrac ")
											.append(fileToGet)
											.append(", plik ").append(srcLsFile)
											.append(" zostanie przesuniety do podkatalogu ")
											.append(this.cstd.getErrDir())
											.toString(), 
									remoteDir, false );
							ftp.rename(srcLsFile,new StringBuffer(String.valueOf(this.cstd.getErrDir()))
														.append("/")
														.append(srcLsFile)
														.toString());
						} else {
							throw new TransportException(
									new StringBuffer("moveFTPDir2LocalDir(): [")
															.append(e.getReplyCode())
															.append("] ")
															.append(e.getMessage())
															.append(" \n")
															.append(srcUrl)
															.append(" => ")
															.append(destStrUrl)
															.append("\nBlad przy kopiowaniu pliku. Etap=")
															.append(etap)
															.append(", plik='")
															.append(normalFileName)
															.append("'.\n")
															.append(e.getMessage())	.toString());
						}
					} catch (Exception e) {
						throw new TransportException(
								new StringBuffer("moveFTPDir2LocalDir(): ")
															.append(e.getMessage())
															.append(" \n")
															.append(srcUrl).append(" => ")
															.append(destStrUrl)
															.append("\nBlad przy kopiowaniu pliku. Etap=")
															.append(etap).append(", plik='")
															.append(normalFileName).append("'.\n")
															.append(e.getMessage()).toString());
					}
				}
			} finally	{
				try	{
					// Runs even when a TransportException escapes the loop; a quit failure is
					// printed, not thrown.
					ftp.quit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return res;
		} catch (URLSyntaxException e) {
			// Rewrapped to name the failing URL; TransportException and IOException pass through
			// unchanged.
			throw new URLSyntaxException(
					new StringBuffer("moveFTPDir2LocalDir(): Wrong URL ")
											.append(wrongUrl).append("\n")
											.append(e.getMessage())
											.toString());
		} catch (FTPException e) {
			throw new FTPException(
					new StringBuffer("moveFTPDir2LocalDir(): ")
											.append(e.getMessage())
											.append(" \nsrcUrl=")
											.append(this.srcUrl)
											.append("\ndestStrUrl=")
											.append(destStrUrl)
											.append("\n")
											.append(e.getMessage())
											.toString());
		}
	}

	/**
	 * Returns the original local paths of the uploaded data files; by then each data file has been
	 * moved into the local archive directory.
	 */
	public Vector moveLocalDir2FTPDir(final FrmMain frmMain, final String srcStrUrl, 
			final String destStrUrl, final String destPassword, final int destSecurity) 
					throws TransportException, URLSyntaxException, FTPException, IOException	{

		final Vector res = new Vector();
		File afp = null;
		File localCommitFile = null;
		String wrongUrl = "";
		// Declared outside the try so the finally block can quit whatever connection was opened.
		FTPClient ftp = null;

		try	{
			wrongUrl = destStrUrl;
			final URL destUrl = new URL(destStrUrl);
			int port = destUrl.getPort();
			if (port == -1) port = destUrl.getDefaultPort();
			String host = destUrl.getHost();
			String user = destUrl.getUserInfo();
			
			final String remoteDir = destUrl.getDirectory();

			//calculate security wrapper
			if (destSecurity > 0) {
				user = new StringBuffer(String.valueOf(user))
									.append("@")
									.append(host)
									.append(":")
									.append(port)
									.toString();
				host = this.tlsWrapHost;
				port = this.tlsWrapPort;
			}

			wrongUrl = srcStrUrl;
			final URL srcUrl = new URL(srcStrUrl);
			final String srcDirPath = srcUrl.getDirectory();

			final File srcDir = new File(srcDirPath);
			srcDir.mkdirs();

			frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Laczenie z serwerem FTP", host, false);
			// Port 0 falls back to the single-argument constructor.
			if (port != 0)	{
				ftp = new FTPClient(host, port);
			} else	{
				ftp = new FTPClient(host);
			}
			ftp.setTimeout(3 * 60 * 1000);
			ftp.login(user, destPassword);

			if (this.activeMode)	{
				ftp.setConnectMode(FTPConnectMode.ACTIVE);
			} else	{
				ftp.setConnectMode(FTPConnectMode.PASV);
			}
			if (this.binaryTransfer)	{
				ftp.setType(FTPTransferType.BINARY);
			} else	{
				ftp.setType(FTPTransferType.ASCII);
			}

			if (remoteDir != null && !remoteDir.equals("") && !remoteDir.equals("."))	{
				try	{
					frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Zmiana katalogu na", remoteDir, false);
					ftp.chdir(remoteDir);
				} catch (Exception e)	{
					// tworzenie podkatalogów
					if (remoteDir.startsWith("/")) ftp.chdir("/");
					final Vector dirs = StrExt.splitString2Vector(remoteDir, "/\\");
					for (int i=0; i < dirs.size(); i++){
						final String dir = ((String) dirs.elementAt(i)).trim();
						if (dir != null && ! dir.equalsIgnoreCase("") && ! dir.equalsIgnoreCase(".")) {
							try {
								ftp.chdir(dir);
							} catch (FTPException e1) {
								ftp.mkdir(dir);
								ftp.chdir(dir);
							}
						}
					}
				}
			}

			// Local archive subdirectory under the source directory; uploaded data files are moved
			// here.
			final File dArc = new File(new StringBuffer(srcDirPath)
																.append(File.separatorChar)
																.append(this.cstd.getArcDir())
																.toString());
			if (!dArc.exists()) dArc.mkdirs();

			final String lsMask = this.cstd.getLsMask();
			frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Listowanie poszukiwaniu plikow", lsMask, false);
			// The mask is a glob pattern matched against names in the source directory only.
			final FileFilter ff = new GlobFilenameFilter(lsMask);
			final File[] commitFiles = srcDir.listFiles(ff);
			boolean canTraySendMoreTimes = true;
			
			File commitFile = null;
			String commitFileName = "";
			String commitFilePath = "";
			File normalFile = null;
			String normalFileName = "";
			String destCommitFileName = "";
			
			if (commitFiles != null) for (int i = 0; i < commitFiles.length; i++)	{

				int etap = 0;
				
				try {
					canTraySendMoreTimes = true;
					normalFileName = "";
					commitFile = commitFiles[i];
					commitFileName = commitFile.getName();
					commitFilePath = commitFile.getPath();
					// Cuts the name and its separator off the path, e.g. "in/a.cmt" with name
					// "a.cmt" gives "in".
					final String workDir = commitFilePath.substring(0, commitFilePath.length() - commitFileName.length() - 1);
					normalFileName = this.cstd.transformFileName(commitFileName);
					
					String normalFilePath = new StringBuffer(workDir)
														.append(File.separatorChar)
														.append(normalFileName)
														.toString();
					normalFile = new File(normalFilePath );

					// A commit file whose data file is missing is skipped without logging or
					// counting.
					if (normalFile.exists()) {
						frmMain.writeLog("INFO", "moveLocalDir2FTPDir()", "Wysylanie pliku", normalFileName, true);
	
						afp = new File(new StringBuffer(dArc.getPath())
														.append(File.separatorChar)
														.append(normalFileName)
														.toString());
						// An older archived copy is deleted so the later rename into the archive
						// finds a free name.
						if (afp.exists()) afp.delete();
	
						// NEWFILE: old remote marker and data are deleted (failures ignored), the
						// data is uploaded and archived locally, and the local commit file is
						// deleted. Then the remote marker, holding the text name plus
						// "-commitFile", is uploaded last.
						if (this.cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_NEWFILE) {
							etap = 1;
							//get commit file to delete it later
							destCommitFileName = this.cdtd.transformFileName(normalFileName);
							// usunac wszystko co sie da
							try {
								ftp.delete(destCommitFileName);
							} catch (Exception e0) {
							}
							try {
								ftp.delete(normalFileName);
							} catch (Exception e0) {
							}

							etap = 2;
							ftp.put(normalFile.getPath(), normalFileName);
							etap = 3;
							// move normal file
							normalFile.renameTo(afp);
							commitFile.delete();

							// usunac z archiwum jesli jest tam
							try {
								ftp.delete(new StringBuffer(String.valueOf(this.cstd.getArcDir()))
										.append("/")
										.append(normalFileName)
										.toString());
							} catch (Exception eeex) {
							}							
							etap = 4;
							//put commit file
							try {
								ftp.put((normalFileName+"-commitFile").getBytes(), destCommitFileName);
							} catch (Exception ec) {
								ec.printStackTrace();
								// jakis blad, przywracam stan przed transportem
								etap = 5;
								
								// Rollback: the data file returns from the archive, and a separate
								// commit file is recreated so the next run retries the file. When
								// the commit and data names are equal, restoring the data restores
								// the commit file too.
								afp.renameTo(normalFile);
								
								// plik ma nazwe a bez konwersji 
								if (! normalFileName.equals(commitFileName)) {
									localCommitFile = new File(commitFilePath);
									if (!localCommitFile.exists())
										localCommitFile.createNewFile();
								}
								
								throw ec; 
							}
						} else if (this.cdtd.getCommitType() == ConfigDestTransDlg.COMMIT_TYPE_RENAME) {
							etap = 1;
							//local commit file
							final String destTmpFile = this.cdtd.transformFileName(normalFileName);
							//remove old commit
							
							// usunac wszystko co sie da 
							try {
								ftp.delete(destTmpFile);
							} catch (Exception ec) {
							}
							try {
								ftp.delete(normalFileName);
							} catch (Exception ec) {
							}
							 

							etap = 2;
							ftp.put(normalFile.getPath(), destTmpFile);
							etap = 3;
							normalFile.renameTo(afp);
							if (! normalFileName.equals(commitFileName)) {
								localCommitFile = new File(commitFilePath);
								if (localCommitFile.exists())
									localCommitFile.delete();
							}
							etap = 4;
							try	{
								ftp.rename(destTmpFile, normalFileName);
							} catch ( Exception ec ){
								// jakis blad, przywracam stan przed transportem
								etap = 5;
								
								afp.renameTo(normalFile);
								
								if (! normalFileName.equals(commitFileName)) {
									localCommitFile = new File(commitFilePath);
									if (!localCommitFile.exists())
										localCommitFile.createNewFile();
								}
								
								throw ec;
							}
						}

						res.add(normalFile.getPath());
							this.FOkCount++;
					}
				} catch ( Exception e2 ) {
					// Any failure stops the whole loop; files already sent stay sent. etap 1 is
					// the remote cleanup, 2 the upload, 3 local archiving, 4 the commit and 5 the
					// rollback.
					throw new TransportException(
							new StringBuffer("moveLocalDir2FTPDir(): ")
												.append(e2.getMessage())
												.append(" \n")
												.append(srcUrl)
												.append(" => ")
												.append(destStrUrl)
												.append("\nBlad przy kopiowaniu pliku. Etap=")
												.append(etap)
												.append(", plik='")
												.append(normalFileName)
												.append("'.\n")
												.append(e2.getMessage())
												.toString() );
				}
			}

			return res;
		} catch (URLSyntaxException e) {
			// Rewrapped to name the URL that failed to parse.
			throw new URLSyntaxException(
					new StringBuffer("moveLocalDir2FTPDir(): Wrong URL ")
										.append(wrongUrl)
										.append("\n")
										.append(e.getMessage())
										.toString());
		} catch (FTPException e) {
			throw new FTPException(
					new StringBuffer("moveLocalDir2FTPDir(): ")
										.append(e.getMessage())
										.append(" \nsrcUrl=")
										.append(this.srcUrl)
										.append("\ndestStrUrl=")
										.append(destStrUrl)
										.append("\n")
										.append(e.getMessage())
										.toString());
		} finally {
			//end with FTP server
			if (ftp != null) try {
				// Closes the connection on every exit path, including the rethrown exceptions;
				// quit errors are only printed.
				ftp.quit();
			} catch (Exception ex) {
				ex.printStackTrace();			
			}
		}
	}

  /**
   * Canonical paths resolve "..", and a trailing separator is added to the base so that "/data2/x"
   * does not count as inside "/data". A name resolving to the directory itself also gives false.
   */
  private static boolean isInsideDir(final File dir, final String name) throws IOException {
  	final String base = dir.getCanonicalPath();
  	final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
  	return new File(dir, name).getCanonicalPath().startsWith(prefix);
  }

  /**
   * Every element is followed by sep, including the last, e.g. {"a","b"} with " " gives "a b ";
   * null gives "".
   */
  private String strArr2Str(String[] strs, String sep){
  	String str = "";
  	if (strs != null) {
  		for (int i=0;i<strs.length;i++){
  			str = new StringBuffer(str).append(strs[i]).append(sep).toString();
  		}
  	}
  	return str;
  }
}
