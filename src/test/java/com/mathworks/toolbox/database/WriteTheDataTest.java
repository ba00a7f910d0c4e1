/*
 * Tests writeTheData's two batch writers against an in-memory H2 database. doubleWrite takes a
 * numeric matrix, writing NaN as NULL and serial day numbers into DATE, TIME and TIMESTAMP
 * columns. cellWrite takes rows of objects with dates and times given as text. Both return a
 * three-number status array, and on failure returnException holds the message.
 */
package com.mathworks.toolbox.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WriteTheDataTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:");
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	private ResultSet readBack(String table) throws Exception {
		// ORDER BY 1 NULLS LAST sorts on the first column and puts rows with a NULL there at the
		// end.
		return conn.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY 1 NULLS LAST");
	}

	@Test
	public void doubleWriteInsertsNumbersNullsAndSerialDates() throws Exception {
		conn.createStatement().executeUpdate("CREATE TABLE M (X DOUBLE, D DATE)");
		writeTheData writer = new writeTheData();
		// Each inner array is one row. The .5 fraction of the date values is a time of day, which
		// the DATE column drops.
		double[][] data = {{1.5, 730486.5}, {-2, 730852.5}, {Double.NaN, Double.NaN}};

		double[] out = writer.doubleWrite(conn.prepareStatement("INSERT INTO M VALUES (?, ?)"), 2, 3,
				new int[] {Types.DOUBLE, Types.DATE}, data);

		// Success gives three zeros.
		assertArrayEquals(new double[] {0, 0, 0}, out, 0);
		ResultSet rs = readBack("M");
		assertTrue(rs.next());
		// -2 sorts before 1.5, so the second input row is read first.
		assertEquals(-2, rs.getDouble(1), 0);
		assertEquals("2001-01-01", rs.getDate(2).toString());
		assertTrue(rs.next());
		assertEquals(1.5, rs.getDouble(1), 0);
		assertEquals("2000-01-01", rs.getDate(2).toString());
		assertTrue(rs.next());
		rs.getDouble(1);
		// NaN is written as SQL NULL in both the number and the date column.
		assertTrue(rs.wasNull());
		assertNull(rs.getDate(2));
	}

	@Test
	public void doubleWriteKeepsTheLocalDateAndTimeOfSerialDatesWestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The JVM default zone and the database zone are both set west of UTC, so the values must
		// read back as local date and time. The finally block restores the default zone for the
		// other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try (Connection local = DriverManager.getConnection("jdbc:h2:mem:;TIME ZONE=America/New_York")) {
			local.createStatement().executeUpdate("CREATE TABLE S (D DATE, T TIME, TS TIMESTAMP)");

			double[] out = new writeTheData().doubleWrite(local.prepareStatement("INSERT INTO S VALUES (?, ?, ?)"), 3, 1,
					new int[] {Types.DATE, Types.TIME, Types.TIMESTAMP}, new double[][] {{730486, 730486.75, 730486.75}});

			assertArrayEquals(new double[] {0, 0, 0}, out, 0);
			ResultSet rs = local.createStatement().executeQuery("SELECT * FROM S");
			assertTrue(rs.next());
			assertEquals("2000-01-01", rs.getString(1));
			// The .75 fraction of a day is 18 hours, which reads back as 18:00:00.
			assertEquals("18:00:00", rs.getString(2));
			assertEquals("2000-01-01 18:00:00", rs.getString(3));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void doubleWriteFailingBatchGivesStatusMinusOne() throws Exception {
		// NOT NULL makes the NaN row, written as NULL, fail the batch.
		conn.createStatement().executeUpdate("CREATE TABLE M (X DOUBLE NOT NULL)");
		writeTheData writer = new writeTheData();

		double[] out = writer.doubleWrite(conn.prepareStatement("INSERT INTO M VALUES (?)"), 1, 2,
				new int[] {Types.DOUBLE}, new double[][] {{1}, {Double.NaN}});

		// A failing batch gives -1 as the third status value, and the message names column X.
		assertArrayEquals(new double[] {0, 0, -1}, out, 0);
		assertTrue(writer.returnException(), writer.returnException().contains("X"));
	}

	@Test
	public void cellWriteInsertsEachKindOfCell() throws Exception {
		conn.createStatement().executeUpdate("CREATE TABLE C (N INT, S VARCHAR(10), D DATE, T TIME, TS TIMESTAMP, X DOUBLE)");
		writeTheData writer = new writeTheData();
		int[] types = {Types.INTEGER, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.DOUBLE};
		// Row 1 fills every column, with dates and times given as text. Row 2 gives only the
		// integer and null for the rest, which become SQL NULL.
		Object[][] cells = {
				{1, "one", "2020-02-29", "13:14:15", "2020-02-29 13:14:15.5", 2.25},
				{2, null, null, null, null, null}};

		double[] out = writer.cellWrite(conn.prepareStatement("INSERT INTO C VALUES (?, ?, ?, ?, ?, ?)"), 6, 2, types,
				cells[0], cells);

		assertArrayEquals(new double[] {0, 0, 0}, out, 0);
		ResultSet rs = readBack("C");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(2));
		assertEquals("2020-02-29", rs.getDate(3).toString());
		assertEquals("13:14:15", rs.getTime(4).toString());
		assertEquals("2020-02-29 13:14:15.5", rs.getTimestamp(5).toString());
		assertEquals(2.25, rs.getDouble(6), 0);
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		for (int col = 2; col <= 6; col++)
			assertNull(rs.getObject(col));
	}

	@Test
	public void cellWriteBadDateLeavesTheFailingCellAndMessage() throws Exception {
		conn.createStatement().executeUpdate("CREATE TABLE C (S VARCHAR(10), TS TIMESTAMP)");
		writeTheData writer = new writeTheData();
		Object[][] cells = {{"a", "2020-01-01 00:00:00"}, {"b", "not a time"}};

		double[] out = writer.cellWrite(conn.prepareStatement("INSERT INTO C VALUES (?, ?)"), 2, 2,
				new int[] {Types.VARCHAR, Types.TIMESTAMP}, cells[0], cells);

		// The bad text sits in row 2, column 2, which the first two status values report. The
		// third value is -1, and the table stays empty, so the earlier good row was not kept
		// either.
		assertArrayEquals(new double[] {2, 2, -1}, out, 0);
		assertTrue(writer.returnException(), writer.returnException().startsWith("Timestamp format"));
		assertFalse(readBack("C").next());
	}
}
