package com.fenvidor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvidor.idoc.IDocDBParserException;
import com.fenvidor.idoc.IDocFmt;
import com.fenvidor.pro.DBCVS.DBSrcSaver;
import com.fenvidor.pro.transNet.parsers.OrdersParser;
import com.fenvidor.structs.ListOfProp;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/** Against the Oracle stand-in (stubs/oracle_standin.sql) loaded by .ci/run into PostgreSQL. */
public class DatabaseTest {
	public static final String URL = "jdbc:postgresql://localhost:5432/transnet?autosave=always";
	public static final String USER = "transnet";
	public static final String PASS = "transnet";
	static OraConn db;

	@BeforeClass
	public static void connect() {
		db = new OraConn(URL, USER, PASS);
		assertTrue(db.dbInit());
	}

	static void sql(String... statements) {
		for (String s : statements) assertEquals(s, "", db.execSQL(s, true));
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void oraConnSelectsAndExecutes() throws Exception {
		OraConn c = new OraConn(URL, USER, PASS);
		assertTrue(c.dbInit());
		assertTrue(c.testDBConnection());
		assertTrue(c.selectFirstString("select to_char(sysdate,'YYYY.MM.DD HH24:MI:SS') from dual").matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("", c.execSQL("insert into src4cvs values ('OC','T','N',1,'x')", true));
		assertEquals(1, c.selectFirstInt("select count(*) from src4cvs where owner='OC'"));
		assertEquals("", c.execSQL("delete from src4cvs where owner='OC'", true));
		assertEquals(-1, c.selectFirstInt("select 1 from src4cvs where owner='OC'"));
		assertEquals("", c.selectFirstString("select 'x' from src4cvs where owner='OC'"));
		assertTrue(c.execSQL("select * from no_such_table", false).contains("no_such_table"));
		assertEquals("still usable after the failed statement", "x", c.selectFirstString("select 'x' from dual"));
		// a failed statement that was to commit takes the uncommitted work before it back
		assertEquals("", c.execSQL("insert into src4cvs values ('OC','T','N',2,'y')", false));
		assertTrue(c.execSQL("insert into no_such_table values (1)", true).contains("no_such_table"));
		assertEquals(-1, c.selectFirstInt("select 1 from src4cvs where owner='OC'"));
		assertFalse(new OraConn(URL.replace("/transnet", "/transnet_none"), USER, PASS).dbInit());
	}

	@Test
	public void poolHandsOutFreesRepairsAndReleases() throws Exception {
		OraConnPool pool = new OraConnPool(new OraConnPoolConf("p", 1, 2, URL, USER, PASS));
		Connection a = pool.getConnection();
		Connection b = pool.getConnection();
		assertNotNull(b);
		assertNull("past the maximum", pool.getConnection());
		pool.freeConnection(b);
		assertSame(b, pool.getConnection());
		pool.freeConnection(a);
		pool.freeConnection(b);
		a.close();
		b.close();
		assertEquals("closed ones dropped, base count made again", 1, pool.repair());
		assertEquals(123, pool.selectFirstInt("select 123 as num from dual"));
		assertEquals("", pool.execSQL("delete from src4cvs where owner='none'", true));
		Connection c = pool.getConnection();
		assertEquals("", pool.execSQL("insert into src4cvs values ('OP','T','N',1,'x')", false, c));
		assertTrue(pool.execSQL("insert into no_such_table values (1)", true, c).contains("no_such_table"));
		assertEquals(-1, pool.selectFirstInt("select 1 from src4cvs where owner='OP'", c));
		pool.freeConnection(c);
		pool.release();
		assertTrue(c.isClosed());

		OraConnPoolSet set = new OraConnPoolSet();
		assertTrue(set.createPool("Main", URL, USER, PASS, 1, 1));
		assertFalse("same name", set.createPool(new OraConnPoolConf("MAIN", 1, 1, URL, USER, PASS)));
		assertEquals("x", set.getPool("main").selectFirstString("select 'x' from dual"));
		assertTrue(set.repair());
		set.releasePool("main");
		assertFalse(set.poolExists("Main"));
	}

	@Test
	public void eDokFmtWritesFilesFromSql() throws Exception {
		sql("delete from expz_fmt_pliki", "delete from expz_fmt",
			"insert into expz_fmt (kod, nazwa, komprymowac, nazwa_pliku_arch, znaki_konca_wiersza) values "
				+ "('ONE', 'jeden', 'N', 'one.zip', chr(13)||chr(10)), ('TWO', 'dwa', 'N', 'two.zip', chr(10)), ('ZIP', 'zip', 'T', 'zip.zip', null)",
			"insert into expz_fmt_pliki values ('ONE', 'one.txt', 'select ''Zażółć'' from dual union all ', 'select ''2'' from dual', null, 'N', 'T'), "
				+ "('TWO', 'a.txt', 'select ''A'' from dual', null, null, 'N', 'T'), ('TWO', 'b.dat', 'select ''B~1'' from dual', null, null, 'N', 'D'), "
				+ "('ZIP', 'z.txt', 'select ''Z'' from dual', null, null, 'N', 'T')");
		EDokFmt one = new EDokFmt(db.connection, "ONE");
		String path = one.createFmtFile("ONE", new ListOfProp());
		assertEquals("one.txt", one.destFileName);
		assertEquals("Zazolc\r\n2\r\n", read(path));

		EDokFmt two = new EDokFmt(db.connection, "TWO");
		path = two.createFmtFile("TWO", new ListOfProp());
		assertEquals("two.zip", two.destFileName);
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(path)) {
			zip.stream().forEach(e -> names.add(e.getName()));
			assertEquals("B\u00001\n", new String(zip.getInputStream(zip.getEntry("b.dat")).readAllBytes(), "UTF-8"));
		}
		Collections.sort(names);
		assertEquals("[a.txt, b.dat]", names.toString());

		EDokFmt z = new EDokFmt(db.connection, "ZIP");
		path = z.createFmtFile("ZIP", new ListOfProp());
		assertEquals("zip.zip", z.destFileName);
		try (ZipFile zip = new ZipFile(path)) {
			assertEquals(1, zip.size());
		}
	}

	@Test
	public void iDocFmtReadsFormatAndCallsParser() throws Exception {
		sql("delete from idok_fmt", "insert into idok_fmt values ('ORD', 'Zamowienia', 'xml', 'S', 'cp1250', 'T', null, 1000, 1, ';')",
			"insert into idok_pliki (nazwa) values ('fmt.xml')");
		IDocFmt fmt = new IDocFmt(db.connection, "ORD");
		assertEquals("Zamowienia", fmt.getName());
		assertEquals("S - pliki CSV", fmt.getDataTypeDesc());
		assertTrue(fmt.mustRemoveSpecialCharacters());
		assertEquals(1, fmt.getFilesCount());
		assertEquals(";", fmt.getCSVSep());
		int kod = db.selectFirstInt("select max(kod) from idok_pliki");
		fmt.callDBParser(kod, "jan");
		assertEquals("2", db.selectFirstString("select status from idok_pliki where kod=" + kod));
		try {
			fmt.callDBParser(-5, "jan");
			fail();
		} catch (IDocDBParserException e) {
			assertEquals(-1, e.getErrorCode());
			assertEquals("Brak dokumentu -5", e.getMessage());
		}
		try {
			new IDocFmt(db.connection, "NONE").callDBParser(kod, "jan");
			fail();
		} catch (IDocDBParserException e) {
			assertEquals(-2, e.getErrorCode());
		}
	}

	@Test
	public void ordersXmlBecomesRowsWithStatuses() throws Exception {
		File xml = File.createTempFile("orders", ".xml");
		Files.write(xml.toPath(), ("<?xml version='1.0' encoding='UTF-8'?><dokument>"
			+ "<odbdost odb_ekod='10' odb_fkod='K1' odb_nazwa='Sklep' dost_ekod_fr='20'>"
			+ "<zamowienie wart_netto='100.5' data_zam='2004-07-30' termin_real='2004-08-02T10:00:00' sp_plat='P'>"
			+ "<komentarz_odb>Pilne &amp; wazne</komentarz_odb>"
			+ "<pozycja lp='1' indeks_dost='A1' il_jedn_zam='2' cena_netto='10.5'><opis>Pierwsza</opis></pozycja>"
			+ "<pozycja lp='2' indeks_dost='A2' il_jedn_zam='3'/></zamowienie>"
			+ "<zamowienie data_zam='2004-07-30'/>" // no items: no header, no status
			+ "<zamowienie data_zam='2004-07-31'><pozycja lp='1' indeks_dost='B1' il_jedn_zam='1'/>"
			+ "<pozycja lp='2' il_jedn_zam='1'/></zamowienie>"
			+ "</odbdost></dokument>").getBytes("UTF-8"));
		int before = db.selectFirstInt("select coalesce(max(kod), 0) from idok_pliki");
		assertEquals(0, new OrdersParser(xml, db.connection, "ftp://konto", "orders.xml").parseToDB());
		int kod = db.selectFirstInt("select kod from idok_pliki where nazwa='orders.xml' and kod>" + before);
		assertEquals("-1", db.selectFirstString("select status from idok_pliki where kod=" + kod));
		assertTrue(db.selectFirstString("select opis from idok_pliki where kod=" + kod).endsWith("Wstawiono 3 poz., odrzucono 1."));
		assertEquals("1,-1", db.selectFirstString("select string_agg(status::text, ',' order by kod) from idok_zam where idok_pliki_kod=" + kod));
		assertEquals("Pilne & wazne|2004-08-02|100.5", db.selectFirstString("select komentarz||'|'||termin_real||'|'||wart_netto from idok_zam where idok_pliki_kod=" + kod + " order by kod limit 1"));
		assertEquals("A1:Pierwsza,A2:,B1:", db.selectFirstString("select string_agg(indeks_dost||':'||opis, ',' order by z.kod, lp) "
			+ "from idok_zam_poz p join idok_zam z on z.kod=p.idok_zam_kod where z.idok_pliki_kod=" + kod));
		assertEquals(1, db.selectFirstInt("select count(*) from idok_log where typ='ERROR' and idok_zam_poz_lp=2 and idok_pliki_kod=" + kod));
	}

	@Test
	public void dbSrcSaverWritesOneFilePerObject() throws Exception {
		sql("delete from src4cvs", "insert into src4cvs values ('SKLEP', 'PACKAGE', 'PKG_A', 2, 'end;' || chr(10)), "
			+ "('SKLEP', 'PACKAGE', 'PKG_A', 1, 'package pkg_a is' || chr(10)), ('SKLEP', 'VIEW', 'V_B', 1, 'create view v_b' || chr(10))");
		File out = Files.createTempDirectory("dbsrc").toFile();
		DBSrcSaver saver = new DBSrcSaver(db.connection, out.getPath());
		saver.save();
		saver.save();
		assertEquals("package pkg_a is\nend;\n", read(out + "/SKLEP/PACKAGE/PKG_A.sql"));
		assertEquals("create view v_b\n", read(out + "/SKLEP/VIEW/V_B.sql"));
	}
}
