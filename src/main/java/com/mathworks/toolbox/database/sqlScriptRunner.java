package com.mathworks.toolbox.database;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Reads a script file, strips comments, splits it into statements and runs each one on its own
 * Statement. Public entry points return a Vector of [Boolean success, message].
 */
public class sqlScriptRunner implements AutoConvertStringToMatlabChar {

	private Connection connect = null;
	private String sqlScriptName;
	private Vector<String> sqlQueries = new Vector<String>();
	private Vector<sqlOutput> sqlOut = new Vector<sqlOutput>();
	private int qTimeOut = 0;
	/**
	 * The limit applies to the comment-stripped text of the whole file and is checked only after
	 * the file has been read.
	 */
	private static int maxBufferLength = 25000;

	ResourceBundle msgBundle = XMLMessageSystem.getBundle("database:runsqlscript");

	public sqlScriptRunner(Connection conn, String scriptFile) {
		connect = conn;
		sqlScriptName = scriptFile;
	}

	public sqlScriptRunner(Connection conn, String scriptFile, int qryTime) {
		connect = conn;
		sqlScriptName = scriptFile;
		qTimeOut = qryTime;
	}

	public sqlScriptRunner(final String scriptFile) {
		sqlScriptName = scriptFile;
	}

	public Vector<String> getSqlQueries() {
		return sqlQueries;
	}

	public Vector<sqlOutput> getSqlOut() {
		return sqlOut;
	}

	/**
	 * Returns [false, message] for an unclosed block comment, oversized text or any read error,
	 * and [true, ""] otherwise. Parsed statements replace those of an earlier call in sqlQueries.
	 */
	public Vector doParsing() {

		Vector oVec = new Vector();
		StringBuffer singleBuf = new StringBuffer();

		// Install local variables
		String line = "";
		String outsideQuotes = "";
		String doubleDash = "";
		String forwardSlashOpen = "";
		String forwardSlashClose = "";
		String tmpLine;
		String[] tmpSplit;

		sqlQueries.clear();

		try {
			// Instantiate a new file reader object
			FileReader fr = new FileReader(new File(sqlScriptName));

			// Instantiate a new file buffered stream
			BufferedReader br = new BufferedReader(fr);

			// Loop through the lines in the text file
			while ((line = br.readLine()) != null) {

				// Construct a regular expression to test that a position lies outside any
				// single- or double-quoted literal.
				// NB: -- and /*...*/ indicators inside quotes are ignored.
				outsideQuotes =
				        "(?=(?:[^'\"]|'[^']*'|\"[^\"]*\")*$)";

				// Construct regular expressions to find the comment markers
				doubleDash        = "--"    + outsideQuotes;
				// The lookahead matches only if the rest of the line consists of non-quote
				// characters or complete quoted literals. A marker that sits inside a literal on
				// the same line therefore does not split.
				forwardSlashOpen  = "(/\\*)" + outsideQuotes;
				forwardSlashClose = "(\\*/)" + outsideQuotes;

				// Strip a single-line comment from the line
				tmpSplit = line.split(doubleDash, 2);

				// If we didn't match the delimiter, then we continue drop-through:
				if (tmpSplit.length > 1) {
					// The limit of 2 keeps everything after the first "--" as one piece, and that
					// piece is dropped. A line holding only a comment is skipped without appending
					// a space.
					line = tmpSplit[0];

					// But, if we have nothing but a comment in the line we just read, we skip to the next line:
					if (line.length() == 0){
					    continue;
					}
				}

				// Drop through...loop-through the line just read, looking for comment operators:
				for (; line.length() > 0;) {

					// Split on the start of a block comment
					tmpSplit = line.split(forwardSlashOpen, 2);
					// After a block comment closes, the loop rescans the remainder, so several
					// comments on one line are all removed.
					if (tmpSplit.length > 1) {
						String preComment = tmpSplit[0];

						// Accumulate remaining (pre-comment) SQL into the buffer we build the final SQL with
						if (preComment.length() > 0) {
							singleBuf.append(preComment);
							singleBuf.append(" ");
						}

						// Drop-through to split the rest of the line on the closing comment operator
						tmpLine = tmpSplit[1];
						tmpSplit = tmpLine.split(forwardSlashClose, 2);

						// If we don't have a closing tag to match the opening tag
						if (tmpSplit.length <= 1) {

							// Drop through, we should grab lines until we do...
							while (tmpSplit.length <= 1) {

								// Grab the next line into tmpLine
								tmpLine = br.readLine();

								// After we test for the end of the file & bail if we can't find it ...
								if (tmpLine == null) {
									String orphanedComment = msgBundle.getString("incorrectComment");
									br.close();

									oVec.add(new Boolean(false));
									oVec.add(orphanedComment);
									return oVec;
								}
								else {
									// We have a full extra line, we split on "*/" like we did just with the first line...
									tmpSplit = tmpLine.split(forwardSlashClose, 2);
								}
							}
						}

						// We get here either working around in the block above, or not but we have 2 entries in tmpSplit
						line = tmpSplit[1]; // line contains the 2nd part of the split on a closing "*/" operator...
					}
					else
					{
						// exit the FOR
						break;
					}
				}

				// Put the remaining SQL into the buffer we build the final SQL with:
				singleBuf.append(line);

				// Each line is appended with a trailing space, so a statement can span
				// lines. For example, "SELECT a" then "FROM t;" gives "SELECT a FROM t; ".
				singleBuf.append(" ");
			}

			// Final Step:  close the file reader
			br.close();

			// Check that the file we just read is not larger than the buffer limit
			if (singleBuf.length() > maxBufferLength) {
				String overflowComment = msgBundle.getString("maxLength");

				oVec.add(new Boolean(false));
				oVec.add(overflowComment);

				return oVec;
			}

			// Split into statements on ';' or GO separators that lie outside quotes
			String[] statements =
			        singleBuf.toString().split("(;|\\b(?i:GO)\\b\\d*\\s*)(?=(?:[^'\"]|'[^']*'|\"[^\"]*\")*$)");

			// Only a final fragment that is blank after trimming is dropped. For example, "a; b; "
			// splits into "a", " b", " ", and the last one is skipped. Empty fragments between
			// ";;" are still kept as "".
			for (int s=0; s < statements.length; s++) {

				// No need to add empty strings of sql into a vector to be
				//   executed:  Let's make sure the last fragment of sql
				//   is not empty
				if ((s != statements.length - 1) ||
				    (statements[s].trim().length() != 0)) {
					sqlQueries.add(statements[s].trim());
				}
			}
		}
		catch (Exception ex) {
			oVec.add(new Boolean(false));
			oVec.add(ex.getMessage());

			return oVec;
		}

		oVec.add(new Boolean(true));
		oVec.add("");
		return oVec;
	}

	/**
	 * Statements run in file order, each on a new Statement, and each result is added to sqlOut.
	 * Only failures outside the per-statement try blocks end the run with [false, message].
	 * Results already added stay in sqlOut. Each call starts with an empty sqlOut.
	 */
	public Vector executeScript() {

		// Output Vector:  [ BooleanReturn-AllSQLScriptStatementsExecutedOK, ErrorMessageFromSQLScript ]
		Vector oVec = new Vector();

		// local variable needed to test the first token of the sql script
		String outputSqlFragment = "";
		int space = 0;

		// Here are the split tokens that denote an update
		List<String> updateTokens =
		        Arrays.asList("UPDATE", "DELETE", "INSERT", "COMMIT", "CREATE", "DROP", "ALTER", "TRUNCATE", "ROLLBACK");

		sqlOut.clear();

		try {
			// Parse the SQL script file into individual statements
			oVec = doParsing();

			// ...first we test the returned value from doing the parsing:
			if (!((Boolean) oVec.elementAt(0))) {
				// If we didn't parse OK, we return the error message built-up by the parser
				return oVec;
			}

			// Else we parsed the sql file OK ...


			// Clear [prepare for reuse] the output vector we use to collect results & messages
			oVec.clear();

			// Here we get the parsed sql script file contents from a private variable member of this class
			Vector<String> out = this.getSqlQueries();

			sqlOutput sqlT = null;

			// Loop through the array of sql statements parsed
			for (int i=0; i<out.size(); i++)
			{
				sqlT           = new sqlOutput();
				outputSqlFragment    = out.elementAt(i);

				// Set the sql variable containing the statement text in the internal sqlOutput object
				sqlT.setQuery(outputSqlFragment);

				// Add a new sql Statement object to the internal sqlOutput object ..
				sqlT.setStmt(this.connect.createStatement());

				// A timeout of 0 keeps the driver's default.
				if (this.qTimeOut != 0)
				{
					(sqlT.getStmt()).setQueryTimeout(this.qTimeOut);
				}

				// The first token is the text before the first space. It is compared
				// case-insensitively with updateTokens, and anything else, including an empty
				// statement, goes to executeQuery.
				space = outputSqlFragment.indexOf(' ');
				String sqlToken = null;

				// No space: the whole fragment is the first token
				if (space == -1) {
					sqlToken = outputSqlFragment;
				}
				else {
					sqlToken = outputSqlFragment.substring(0, space);
				}

				if (!updateTokens.contains(sqlToken.toUpperCase()))
				{
					try{
						ResultSet resultSet = sqlT.getStmt().executeQuery(outputSqlFragment);

						// Copy in the query results
						sqlT.setResult(resultSet);
					}
					catch(SQLException sqe)
					{
						// We couldn't execute the sql OK: so let's tag the output object with the message
						sqlT.setErrorMessage(sqe.getMessage());
						// A failing statement is closed and its message recorded. Its sqlOutput is
						// still added, and the loop continues with the next statement.
						sqlT.getStmt().close();
					}
				}
				else {
					try {
						sqlT.getStmt().executeUpdate(outputSqlFragment);
					}
					catch(SQLException sqe)
					{
						// We couldn't execute the sql OK: so let's tag the output object with the message
						sqlT.setErrorMessage(sqe.getMessage());
						sqlT.getStmt().close();
					}
				}

				sqlOut.add(sqlT);
			}

			oVec.add(new Boolean(true));
			oVec.add("");
		}
		catch (Exception ex) {
			oVec.add(new Boolean(false));
			oVec.add(ex.getMessage());

			return oVec;
		}

		return oVec;
	}
}
