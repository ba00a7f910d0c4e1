/*
 * Tests sqlScriptRunner on script files written to a temporary folder. doParsing strips comments
 * outside quotes and splits statements on semicolons and GO lines, and it rejects unclosed
 * comments, over-long input and missing files. executeScript runs every statement, records one
 * sqlOutput for each and carries on past failures.
 */
package com.mathworks.toolbox.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlScriptRunnerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the lines to a new file, one per line, and returns its path; the folder rule deletes
	 * it after the test.
	 */
	private String script(String... lines) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	@Test
	public void parsingStripsCommentsOutsideQuotesAndSplitsStatements() throws Exception {
		sqlScriptRunner runner = new sqlScriptRunner(script(
				"-- a whole comment line",
				"SELECT 1; -- trailing comment",
				"SELECT '--kept' /* gone */ FROM T /* gone",
				"still gone */ WHERE A = 'x;y' AND B = '/* kept */';",
				"SELECT 2",
				"GO",
				"SELECT 3"));

		Vector result = runner.doParsing();

		assertEquals(Boolean.TRUE, result.elementAt(0));
		assertEquals("", result.elementAt(1));
		assertEquals(Arrays.asList("SELECT 1",
				"SELECT '--kept'   FROM T   WHERE A = 'x;y' AND B = '/* kept */'",
				"SELECT 2", "SELECT 3"), runner.getSqlQueries());
	}

	@Test
	public void parsingRejectsUnclosedCommentsAndOverlongScripts() throws Exception {
		Vector result = new sqlScriptRunner(script("SELECT 1; /* never closed", "SELECT 2;")).doParsing();
		assertEquals(Boolean.FALSE, result.elementAt(0));
		assertTrue((String) result.elementAt(1), ((String) result.elementAt(1)).contains("*/"));

		// A line of 25001 characters is one past the 25000 limit that the message names.
		char[] longLine = new char[25001];
		Arrays.fill(longLine, 'x');
		result = new sqlScriptRunner(script(new String(longLine))).doParsing();
		assertEquals(Boolean.FALSE, result.elementAt(0));
		assertTrue((String) result.elementAt(1), ((String) result.elementAt(1)).contains("25000"));

		// A missing file fails parsing with its name in the message rather than throwing.
		result = new sqlScriptRunner(new File(folder.getRoot(), "missing.sql").getPath()).doParsing();
		assertEquals(Boolean.FALSE, result.elementAt(0));
		assertTrue((String) result.elementAt(1), ((String) result.elementAt(1)).contains("missing.sql"));
	}

	@Test
	public void executeScriptRunsEachStatementAndKeepsGoingPastFailures() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:")) {
			// The last argument, 30, becomes the query timeout of the statements, as out.get(3)
			// shows.
			sqlScriptRunner runner = new sqlScriptRunner(conn, script(
					"create table T (ID INT);",
					"INSERT INTO T VALUES (1), (2);",
					"INSERT INTO MISSING VALUES (1);",
					"SELECT ID FROM T ORDER BY ID;",
					"SELEC nothing;"), 30);

			Vector result = runner.executeScript();

			// The run reports success with an empty message even though two statements failed; the
			// failures appear only in each sqlOutput.
			assertArrayEquals(new Object[] {Boolean.TRUE, ""}, result.toArray());
			Vector<sqlOutput> out = runner.getSqlOut();
			assertEquals(5, out.size());
			assertEquals("INSERT INTO T VALUES (1), (2)", out.get(1).getQuery());
			assertEquals("", out.get(1).getErrorMessage());
			// An insert keeps no result set.
			assertNull(out.get(1).getResult());
			assertTrue(out.get(2).getErrorMessage(), out.get(2).getErrorMessage().contains("MISSING"));
			assertEquals(30, out.get(3).getStmt().getQueryTimeout());
			ResultSet rs = out.get(3).getResult();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertFalse(out.get(4).getErrorMessage().isEmpty());
			// The failed statement's Statement is closed, while the select's stays open so its
			// rows can still be read.
			assertTrue(out.get(4).getStmt().isClosed());

			// A second run runs the script once more, and only its own outputs are kept
			runner.executeScript();
			assertEquals(5, runner.getSqlOut().size());
			rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM T");
			assertTrue(rs.next());
			// The second run inserts the two rows again, making 4, while its CREATE fails because
			// T already exists.
			assertEquals(4, rs.getInt(1));
		}
	}
}
