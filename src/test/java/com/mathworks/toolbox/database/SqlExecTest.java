/*
 * Tests sqlExec on a fresh in-memory H2 table of three rows. Statements come back as Vectors that
 * are checked with validStatement and unwrapped with getValidStatement, then run as selects,
 * updates or generic statements. The tests check row limits, scrollable cursors, error messages
 * and the -5555 failure code of updates. They also cover the one-line ping string, the row-limit
 * and timeout calls, and what each call returns once the statement or the connection is closed.
 */
package com.mathworks.toolbox.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlExecTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		conn.createStatement().executeUpdate("CREATE TABLE T (ID INT, NAME VARCHAR(20))");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO T VALUES (?, ?)");
		for (int id = 1; id <= 3; id++) {
			ps.setInt(1, id);
			ps.setString(2, "name" + id);
			ps.executeUpdate();
		}
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Consumes the result set by moving its cursor to the end while counting.
	 */
	private static int count(ResultSet rs) throws Exception {
		int rows = 0;
		while (rs.next())
			rows++;
		return rows;
	}

	@Test
	public void selectReturnsResultSetWithinTheRowLimit() throws Exception {
		// The third argument caps the rows fetched, so the three-row table yields only 2.
		sqlExec exec = new sqlExec("SELECT * FROM T", conn, 2);
		Vector statement = exec.createTheSqlStatement();
		assertTrue(exec.validStatement(statement));

		Vector result = exec.executeTheSelectStatement(exec.getValidStatement(statement));

		assertTrue(exec.validResultSet(result));
		assertEquals(2, count(exec.getValidResultSet(result)));

		// The scrollable cursor has no row limit and can jump to the last row
		Statement scrollable = exec.getValidStatement(exec.createScrollableCursor());
		ResultSet rs = exec.getValidResultSet(exec.executeTheSelectStatement(scrollable));
		// last() needs a scrollable cursor, and getRow then gives the 1-based position 3.
		assertTrue(rs.last());
		assertEquals(3, rs.getRow());
	}

	@Test
	public void badSelectGivesFalseNullAndTheMessage() {
		sqlExec exec = new sqlExec("SELECT * FROM MISSING", conn);

		Vector result = exec.executeTheSelectStatement(exec.getValidStatement(exec.createTheSqlStatement()));

		assertFalse(exec.validResultSet(result));
		assertNull(exec.getValidResultSet(result));
		// After the failed select, statementErrorMessage returns the driver's message, which names
		// the missing table.
		assertTrue(exec.statementErrorMessage(), exec.statementErrorMessage().contains("MISSING"));
	}

	@Test
	public void updateGivesItsRowCountOrMinus5555() {
		sqlExec exec = new sqlExec("UPDATE T SET NAME = 'x' WHERE ID > 1", conn);
		// IDs 2 and 3 match ID > 1, so the update count is 2, and success leaves the message
		// empty.
		assertEquals(2, exec.executeTheSqlStatement(exec.getValidStatement(exec.createTheSqlStatement())));
		assertEquals("", exec.statementErrorMessage());

		exec = new sqlExec("UPDATE MISSING SET NAME = 'x'", conn);
		// A failed update returns -5555 in place of a row count, and statementErrorMessage(null)
		// also yields the driver's message.
		assertEquals(-5555, exec.executeTheSqlStatement(exec.getValidStatement(exec.createTheSqlStatement())));
		assertTrue(exec.statementErrorMessage(null), exec.statementErrorMessage(null).contains("MISSING"));
	}

	@Test
	public void executeStatementWalksItsResults() throws Exception {
		sqlExec exec = new sqlExec("SELECT * FROM T", conn);
		Statement stmt = exec.getValidStatement(exec.createTheSqlStatement());

		ResultSet rs = exec.executeStatement(stmt);
		assertNotNull(rs);
		// stmtIsClosed gives 1 right after the query and 0 once getMoreData has found no further
		// result.
		assertEquals(1, exec.stmtIsClosed(stmt));
		assertEquals(3, count(rs));
		assertEquals(0, exec.getMoreData(stmt));
		assertEquals(0, exec.stmtIsClosed(stmt));
		// Closing gives a status string rather than throwing.
		assertEquals("Cursor closed", exec.closeSqlStatement(stmt));

		// An update has no result set, and a failure leaves its message
		exec = new sqlExec("DELETE FROM T", conn);
		// An update also makes executeStatement return null, so only the error message tells
		// success from failure.
		assertNull(exec.executeStatement(exec.getValidStatement(exec.createTheSqlStatement())));
		assertEquals("", exec.statementErrorMessage());
		exec = new sqlExec("DELETE FROM MISSING", conn);
		assertNull(exec.executeStatement(exec.getValidStatement(exec.createTheSqlStatement())));
		assertTrue(exec.statementErrorMessage().contains("MISSING"));
	}

	@Test
	public void pingListsTheConnectionOnOneLine() throws Exception {
		sqlExec exec = new sqlExec(conn);

		String ping = exec.connectionPing(conn);

		assertTrue(ping, ping.startsWith("'Database Product Name     : H2',"));
		assertTrue(ping, ping.contains(",'Database URL              : jdbc:h2:mem:',"));
		assertTrue(ping, ping.endsWith(",'Auto Commit Transactions  : True'"));
		// The ping is eight quoted fields joined by commas, so splitting on ',' between quotes
		// gives 8 parts.
		assertEquals(8, ping.split("','").length);
		// A null connection gives the fixed message instead of an exception.
		assertEquals("'Cannot Ping the Database Connection'", exec.connectionPing(null));
		assertEquals("", exec.errorCreatingStatement());

		// The probe's statement is closed again
		List<Object> made = new ArrayList<Object>();
		// The proxy records every object the wrapped connection returns, so the first one, the
		// statement the sqlExec made, can be checked for closure.
		Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Connection.class}, (proxy, method, args) -> {
					Object result = method.invoke(conn, args);
					made.add(result);
					return result;
				});
		assertEquals("", new sqlExec(watched).errorCreatingStatement());
		assertTrue(((Statement) made.get(0)).isClosed());
	}

	@Test
	public void rowLimitAndTimeoutAreSetAndRead() {
		sqlExec exec = new sqlExec(conn);
		Statement stmt = exec.getValidStatement(exec.createTheSqlStatement());

		// Each setter returns the value it reads back, so 7 and 5 come from both the setter and
		// the getter.
		assertEquals(7, exec.maxRowsInFetch(stmt, 7));
		assertEquals(7, exec.maxRowsInFetch(stmt));
		assertEquals(5, exec.queryTimeOut(stmt, 5));
		assertEquals(5, exec.queryTimeOut(stmt));
		assertEquals("", exec.queryErrorMessage(stmt));
	}

	@Test
	public void closedConnectionAndStatementFail() throws Exception {
		sqlExec exec = new sqlExec("SELECT * FROM T", conn);
		Statement stmt = exec.getValidStatement(exec.createTheSqlStatement());
		stmt.close();

		// On a closed statement the row-limit calls give 0 and the timeout calls give -1, while
		// queryErrorMessage holds the driver's message.
		assertEquals(0, exec.maxRowsInFetch(stmt));
		assertEquals(0, exec.maxRowsInFetch(stmt, 7));
		assertEquals(-1, exec.queryTimeOut(stmt));
		assertEquals(-1, exec.queryTimeOut(stmt, 5));
		assertFalse(exec.queryErrorMessage(stmt).isEmpty());

		conn.close();
		Vector statement = exec.createTheSqlStatement();
		assertFalse(exec.validStatement(statement));
		// A failed creation gives a two-element Vector, while a failed scrollable cursor keeps a
		// message at index 2.
		assertEquals(2, statement.size());
		Vector cursor = exec.createScrollableCursor();
		assertFalse(exec.validStatement(cursor));
		assertNull(exec.getValidStatement(cursor));
		assertFalse(((String) cursor.elementAt(2)).isEmpty());
		String error = exec.errorCreatingStatement();
		// The creation error is wrapped between the fixed prefix and suffix.
		assertTrue(error, error.startsWith("Error : ") && error.endsWith(", Problem with database connection."));
		assertEquals("'Cannot Ping the Database Connection'", exec.connectionPing(conn));
	}
}
