/*
 * Exercises several library helpers end to end: zipping and unzipping with ZipUtil, querying DBF
 * tables through DBFConn, watchdog handling of ThreadExt threads by ThreadsCtrl, and building and
 * reading DOM documents with XMLUtil. Each file-based test makes its own temporary folder, so the
 * tests share no state.
 */
package com.fenvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvidor.db.DBFConn;
import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LibraryTest {

	/**
	 * Writes UTF-8 text, making any missing parent folders first.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void zipMainAndUnzip() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		write(new File(dir, "src/a.txt"), "A");
		write(new File(dir, "src/sub/b.txt"), "B");
		// ZipUtil.main takes the source folder and the archive path; the sorted names show that
		// entries are stored relative to src, with the subfolder kept.
		ZipUtil.main(new String[] {dir + "/src", dir + "/out.zip"});
		String[] names = ZipUtil.unzip(dir + "/out.zip", dir + "/dest");
		Arrays.sort(names);
		assertEquals("[a.txt, sub/b.txt]", Arrays.toString(names));
		assertEquals("B", new String(Files.readAllBytes(new File(dir, "dest/sub/b.txt").toPath()), "UTF-8"));

		// a zip with a folder entry, as zip -r and jar make them
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(dir, "dirs.zip")))) {
			zos.putNextEntry(new ZipEntry("docs/"));
			zos.putNextEntry(new ZipEntry("docs/c.txt"));
			zos.write('C');
		}
		// The folder entry docs/ is not returned as a name; only its file is, and that file lands
		// under the reused dest folder.
		assertEquals("[docs/c.txt]", Arrays.toString(ZipUtil.unzip(dir + "/dirs.zip", dir + "/dest")));
		assertEquals("C", new String(Files.readAllBytes(new File(dir, "dest/docs/c.txt").toPath()), "UTF-8"));

		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(dir, "evil.zip")))) {
			zos.putNextEntry(new ZipEntry("../evil.txt"));
			zos.write(1);
		}
		try {
			// An entry name that climbs out with ../ must be refused with an IOException before
			// anything is written outside dest, as the next check confirms.
			ZipUtil.unzip(dir + "/evil.zip", dir + "/dest");
			fail();
		} catch (IOException e) {
			assertEquals("Wpis archiwum poza katalogiem docelowym: ../evil.txt", e.getMessage());
		}
		assertFalse(new File(dir, "evil.txt").exists());
	}

	@Test
	public void dbfTablesAreQueried() throws Exception {
		File dir = Files.createTempDirectory("dbf").toFile();
		try (DBFWriter w = new DBFWriter(new FileOutputStream(new File(dir, "Zamow.dbf")))) {
			w.setFields(new DBFField[] {new DBFField("NAZWA", DBFDataType.CHARACTER, 10), new DBFField("ILOSC", DBFDataType.NUMERIC, 5, 0)});
			w.addRecord(new Object[] {"mleko", new BigDecimal(2)});
			w.addRecord(new Object[] {"chleb", new BigDecimal(7)});
		}
		// The folder holding the .dbf files forms the JDBC URL; the table name is the file name
		// without .dbf.
		DBFConn dbc = new DBFConn("jdbc:DBF:" + dir);
		assertTrue(dbc.dbInit());
		assertTrue(dbc.executeSelect("select * from Zamow"));
		// next() is expected to give the first column of each row in file order, and null after
		// the last row.
		assertEquals("mleko", dbc.next());
		assertEquals("chleb", dbc.next());
		assertEquals(null, dbc.next());
		dbc.closeSelect();
		assertEquals(7, dbc.selectFirstInt("select ILOSC from Zamow where NAZWA = 'chleb'"));
		// A query that finds no row gives an empty string, a missing table makes executeSelect
		// return false, and a missing folder makes dbInit return false.
		assertEquals("", dbc.selectFirstString("select NAZWA from Zamow where NAZWA = 'ser'"));
		assertFalse(dbc.executeSelect("select * from Brak"));
		assertFalse(new DBFConn("jdbc:DBF:" + dir + "/none").dbInit());
	}

	@Test
	public void hungThreadIsInterruptedThenStopped() throws Exception {
		ThreadExt hung = new ThreadExt() {
			public void run() {
				for (int i = 0; i < 3; i++) {
					keepActive();
					try { Thread.sleep(20); } catch (InterruptedException e) { }
				}
				while (true) { // busy, no more keepActive(), deaf to interrupts
					// Clearing the interrupt flag on every turn means an interrupt alone cannot
					// end this thread.
					Thread.interrupted();
				}
			}
		};
		// With a 300 ms timeout and no keepActive calls after about 60 ms, runCtrl is expected to
		// return 1 and leave the thread dead.
		hung.setTimeout(300);
		hung.start();
		assertEquals(1, new ThreadsCtrl(0, 50, hung).runCtrl());
		assertFalse(hung.isAlive());

		ThreadExt quick = new ThreadExt() {
			public void run() {
				keepActive();
			}
		};
		quick.start();
		// A thread that ends on its own gives 0.
		assertEquals(0, new ThreadsCtrl(5000, quick).runCtrl());
	}

	@Test
	public void xmlDocumentIsBuiltAndRead() {
		Document doc = XMLUtil.createDocumentObject("zamowienia");
		Element zam = (Element) XMLUtil.addDocumentNode(doc, "zamowienie", 1, null);
		Node poz = XMLUtil.addDocumentNode(doc, "pozycja", 2, zam);
		zam.setAttribute("Nr", "7");
		XMLUtil.setNodeAttributes(poz, XMLUtil.getNodeAttributes(zam));
		// Attribute lookup ignores case: Nr is found as nr and later as NR, and a missing
		// attribute reads as an empty string.
		assertEquals("7", XMLUtil.getNodeAttribute(poz, "nr"));
		assertEquals("", XMLUtil.getNodeAttribute(poz, "brak"));
		XMLUtil.setRootAttributes(new Attr[] {(Attr) zam.getAttributeNode("Nr")}, doc);
		assertEquals("7", XMLUtil.getNodeAttribute(XMLUtil.getRootAttributes(doc), "NR"));
		// The level-1 node went under the root, and the level-2 node went under its given parent.
		assertEquals("pozycja", doc.getDocumentElement().getFirstChild().getFirstChild().getNodeName());
		poz.appendChild(doc.createTextNode("tekst"));
		assertEquals("tekst", XMLUtil.getNodeText(poz.getFirstChild()));
	}
}
