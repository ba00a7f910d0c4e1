/*
 * Tests DatabaseResultset and DatabaseResultsetMetaData against a fresh in-memory H2 table with
 * five filled rows and one all-NULL row. Each data test runs a query through sqlExec and wraps the
 * statement and result set. It then checks how readData fills typed column lists, records null
 * rows, fetches in batches, applies overridden column types and names, and reports failures. The
 * metadata tests cover the three constructors and the null, -1 or false answers they give once the
 * driver fails.
 */
package com.mathworks.toolbox.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DatabaseResultsetTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		// A URL with no database name gives each connection its own private in-memory database, so
		// every test starts from the same six rows and tearDown's close discards them.
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		conn.createStatement().executeUpdate("CREATE TABLE T (I INT, B BIGINT, S SMALLINT, D DOUBLE, V VARCHAR(20),"
				+ " DT DATE, TS TIMESTAMP, BO BOOLEAN)");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO T VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		for (int row = 1; row <= 5; row++) {
			ps.setInt(1, row);
			// Multiples of ten billion exceed the int range, so the BIGINT column shows values are
			// kept as long.
			ps.setLong(2, row * 10000000000L);
			ps.setShort(3, (short) -row);
			ps.setDouble(4, row + 0.5);
			ps.setString(5, String.valueOf(row * 7));
			ps.setDate(6, java.sql.Date.valueOf("2024-01-0" + row));
			ps.setTimestamp(7, java.sql.Timestamp.valueOf("2024-01-0" + row + " 10:30:00"));
			ps.setBoolean(8, row % 2 == 0);
			ps.addBatch();
		}
		// Row 6 is all NULL
		for (int col = 1; col <= 8; col++)
			ps.setNull(col, Types.NULL);
		// The sixth batch entry is added once its nulls are set, and executeBatch then inserts all
		// six rows in one call.
		ps.addBatch();
		ps.executeBatch();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Follows the host's path: create a statement, run the select, then give both statement and
	 * result set to DatabaseResultset. getValidStatement and getValidResultSet unwrap the Vectors
	 * that sqlExec returns.
	 */
	private DatabaseResultset query(String sql) {
		sqlExec exec = new sqlExec(sql, conn);
		Statement stmt = exec.getValidStatement(exec.createTheSqlStatement());
		Vector rs = exec.executeTheSelectStatement(stmt);
		return new DatabaseResultset(stmt, exec.getValidResultSet(rs));
	}

	@Test
	public void readDataOfZeroFetchesAllRowsIntoTypedColumns() {
		DatabaseResultset data = query("SELECT * FROM T ORDER BY I NULLS LAST");

		// readData returns the number of rows fetched. The NULL row shows each type's placeholder:
		// MIN_VALUE for integers, NaN for doubles, the empty string for text and dates, and false
		// for booleans.
		assertEquals(6, data.readData(0));
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, Integer.MIN_VALUE}, data.getIntDataList(1));
		assertArrayEquals(new long[] {10000000000L, 20000000000L, 30000000000L, 40000000000L, 50000000000L, Long.MIN_VALUE},
				data.getLongDataList(2));
		assertArrayEquals(new short[] {-1, -2, -3, -4, -5, Short.MIN_VALUE}, data.getShortDataList(3));
		assertArrayEquals(new double[] {1.5, 2.5, 3.5, 4.5, 5.5, Double.NaN}, data.getDoubleDataList(4), 0);
		assertArrayEquals(new String[] {"7", "14", "21", "28", "35", ""}, data.getStringDataList(5));
		assertEquals("2024-01-03", data.getDateTimeDataList(6)[2]);
		assertEquals("2024-01-03 10:30:00.0", data.getDateTimeDataList(7)[2]);
		// Rows 2 and 4 are even, so only they are true.
		assertArrayEquals(new boolean[] {false, true, false, true, false, false}, data.getBooleanDataList(8));
		// Every column's null list is {6}, because the NULL row is the sixth when counted from 1.
		for (int col = 0; col < 8; col++)
			assertArrayEquals(new double[] {6}, data.getNullRows(col), 0);
		assertEquals("", data.getDateTimeDataList(6)[5]);
	}

	@Test
	public void readDataOfNegativeSizeFetchesAllRows() {
		DatabaseResultset data = query("SELECT I FROM T");

		// A negative size fetches everything, just as 0 does.
		assertEquals(6, data.readData(-1));
		assertEquals(6, data.getIntDataList(1).length);
	}

	@Test
	public void readDataFetchesBatchesOneAfterAnother() {
		DatabaseResultset data = query("SELECT I FROM T ORDER BY I NULLS LAST");

		// A positive size caps one fetch, and the next call continues from the cursor: six rows
		// give 4, then 2, then 0 once exhausted.
		assertEquals(4, data.readData(4));
		assertArrayEquals(new int[] {1, 2, 3, 4}, data.getIntDataList(1));
		assertEquals(2, data.readData(4));
		assertArrayEquals(new int[] {5, Integer.MIN_VALUE}, data.getIntDataList(1));
		// Null rows count on from the earlier batches
		assertArrayEquals(new double[] {6}, data.getNullRows(0), 0);
		assertEquals(0, data.readData(4));
		data.closeResultset();
	}

	@Test
	public void selectedColumnTypesChooseTheUnsignedDoubleBranch() {
		DatabaseResultset data = query("SELECT V FROM T ORDER BY I NULLS LAST");
		// The VARCHAR column reports itself unsigned, so the INTEGER override below takes the
		// double branch in a reader like the example's column method.
		assertFalse(data.getResultsetMetaData().isSigned(1));

		// A list of the wrong length is ignored
		data.setSelectedColumnTypes(new int[] {Types.INTEGER, Types.INTEGER});
		assertArrayEquals(new int[] {Types.VARCHAR}, data.getSelectedColumnTypes());
		data.setSelectedColumnNames(new String[] {"A", "B"});
		assertArrayEquals(new String[] {"V"}, data.getSelectedColumnNames());

		// Lists of the right length replace the driver's type and name. readData then converts the
		// digit strings as integers, and the NULL row reads 0 in the double list rather than NaN.
		data.setSelectedColumnTypes(new int[] {Types.INTEGER});
		data.setSelectedColumnNames(new String[] {"SEVENS"});
		assertEquals(6, data.readData(0));
		assertArrayEquals(new double[] {7, 14, 21, 28, 35, 0}, data.getDoubleDataList(1), 0);
		assertArrayEquals(new double[] {6}, data.getNullRows(0), 0);
		assertArrayEquals(new String[] {"SEVENS"}, data.getSelectedColumnNames());
	}

	@Test
	public void failingReadGivesMinusOneAndTheMessage() {
		DatabaseResultset data = query("SELECT V FROM T");
		// The first value, 7, cannot be read as a date, so readData returns -1 and the message
		// names that value.
		data.setSelectedColumnTypes(new int[] {Types.DATE});

		assertEquals(-1, data.readData(0));
		assertNotNull(data.getErrorFetchingResultset());
		assertTrue(data.getErrorFetchingResultset(), data.getErrorFetchingResultset().contains("7"));
	}

	@Test
	public void metaDataDescribesColumnsFromEachSource() throws Exception {
		String sql = "SELECT I, V FROM T";
		ResultSet rs = conn.createStatement().executeQuery(sql);
		PreparedStatement ps = conn.prepareStatement(sql);
		// The metadata is built from an open ResultSet, from a PreparedStatement that was never
		// executed and from a ResultSetMetaData, and all three must describe the same two columns.
		DatabaseResultsetMetaData[] all = {new DatabaseResultsetMetaData(rs), new DatabaseResultsetMetaData(ps),
				new DatabaseResultsetMetaData(rs.getMetaData())};

		for (DatabaseResultsetMetaData md : all) {
			assertEquals(2, md.getColumnCount());
			assertArrayEquals(new String[] {"I", "V"}, md.getAllColumnNames());
			assertArrayEquals(new int[] {Types.INTEGER, Types.VARCHAR}, md.getAllColumnTypes());
			assertArrayEquals(new String[] {"INTEGER", "CHARACTER VARYING"}, md.getAllColumnTypeNames());
			assertEquals("T", md.getTableName(1));
			// VARCHAR(20) gives precision 20 for the second column.
			assertEquals(20, md.getPrecision(2));
			assertTrue(md.isSigned(1));
		}
		// Only the ResultSet constructor keeps a result set; the one built from ResultSetMetaData
		// has none.
		assertSame(rs, all[0].getResultSetObject());
		assertNull(all[2].getResultSetObject());
	}

	@Test
	public void metaDataFailuresGiveNullMinusOneOrFalse() throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT I FROM T");
		// Closing the result set first makes the metadata read fail inside the constructor, which
		// stores the message instead of throwing.
		rs.close();
		DatabaseResultsetMetaData md = new DatabaseResultsetMetaData(rs);

		assertNotNull(md.getErrorMessage());
		assertNull(md.getResultSetObject());
		assertEquals(-1, md.getColumnCount());
		assertNull(md.getAllColumnNames());
		assertNull(md.getColumnName(1));
		assertEquals(-1, md.getColumnType(1));
		assertFalse(md.isSigned(1));

		// A column index out of range fails inside the driver
		md = new DatabaseResultsetMetaData(conn.createStatement().executeQuery("SELECT I FROM T"));
		// Index 9 on a one-column result gets the same failure answers: null, -1 and false.
		assertNull(md.getColumnName(9));
		assertEquals(-1, md.getScale(9));
		assertFalse(md.isWritable(9));
	}
}
