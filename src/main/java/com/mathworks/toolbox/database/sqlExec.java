/*
 * Wraps one JDBC connection and one stored SQL string, creating Statements on the connection and
 * running the SQL through them without letting a SQLException escape. Statement creation and
 * SELECT execution return a Vector whose element 0 is a success Boolean and whose element 1 is the
 * Statement or ResultSet, or null on failure; the valid/getValid pairs unpack it by index. The
 * three execute methods keep the driver's failure message in errorMessage for
 * statementErrorMessage, while the other methods report failure through sentinel returns (0, -1,
 * -5555 or an empty string). A constructor that sets the connection, and for execution the SQL,
 * must run first, because the no-argument constructor leaves both null and the create and execute
 * calls would then throw NullPointerException.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class sqlExec extends DatabaseConnection implements AutoConvertStringToMatlabChar {
    /**
     * Written only on failure by executeTheSelectStatement, executeTheSqlStatement and
     * executeStatement and never reset, so after a later success it may still hold an older
     * message.
     */
    private String errorMessage = "";

    /**
     * Set only by the constructors; each of the three execute methods runs this same text.
     */
    String databaseSQL;
    Connection databaseConn;

    // Define an integer indicating number of rows to fetch
    int rowsToFetch = 0;

    // Constructors
    public sqlExec(java.sql.Connection conn)
    {
        databaseConn = conn;
    }

    public sqlExec(String sql, java.sql.Connection conn)
    {
        databaseConn = conn;
        databaseSQL = sql;
    }

    /**
     * A non-zero fetchRows makes createTheSqlStatement call setMaxRows on every statement it
     * creates. For example, 100 limits each ResultSet from that statement to 100 rows.
     */
    public sqlExec(String sql, java.sql.Connection conn, int fetchRows)
    {
        databaseConn = conn;
        databaseSQL  = sql;
        rowsToFetch  = fetchRows;
    }

    /**
     * Leaves databaseConn and databaseSQL null, so only methods that take their own Statement or
     * Connection argument can be used.
     */
    public sqlExec()
    {
    }

    /**
     * Unlike createTheSqlStatement, this does not apply rowsToFetch. On failure it returns three
     * elements, [false, null, message], rather than two.
     */
    public Vector createScrollableCursor()
    {
        // Create the generic Statement-Boolean Return Value
        Vector theStatement = new Vector();

        try {
            // Create the Statement
            Statement stmt = databaseConn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,java.sql.ResultSet.CONCUR_READ_ONLY);

            // Copy Value #1 = true, Statement Created
            theStatement.addElement(new Boolean(true));

            // Copy Value #2 = Statement Object
            theStatement.addElement(stmt);
            
        }
        catch (SQLException e)
        {
            // Copy Value #1 = false, Statement Not Created
            theStatement.addElement(new Boolean(false));

            // Copy Value #2 = Nulled Statement Object
            theStatement.addElement(null);

            // Copy Value #3 = The Exception Message member
            theStatement.addElement(e.getMessage());            
        }
        
        return theStatement;
    }

    /**
     * Returns [true, stmt] or [false, null], with no message. The statement uses the JDBC
     * defaults, which are forward-only and read-only.
     */
    public Vector createTheSqlStatement()
    {
        // Create the generic Statement-Boolean Return Value
        Vector theStatement = new Vector();

        try {
            // Create the Statement
            Statement stmt = databaseConn.createStatement();

            // Copy Value #1 = true, Statement Created
            theStatement.addElement(new Boolean(true));

            // Copy Value #2 = Statement Object
            theStatement.addElement(stmt);

            // Set the maximum number of rows to fetch (if this option is used)
            if (rowsToFetch != 0)
            {
                // JDBC throws SQLException for a negative limit, and that sends control to the
                // catch below.
                stmt.setMaxRows(rowsToFetch);
            }
        }
        catch (SQLException e)
        {
            // A failing setMaxRows comes after the first two entries, so they are dropped
            theStatement.clear();

            // Copy Value #1 = false, Statement Not Created
            theStatement.addElement(new Boolean(false));

            // Copy Value #2 = Nulled Statement Object
            theStatement.addElement(null);
        }
        
        return theStatement;
    }

    /**
     * Reads element 0 of a vector built by either create method. Any other vector with a leading
     * Boolean also works, since the result vectors share this layout.
     */
    public boolean validStatement(Vector vStatementBoolean)
    {
        return ((Boolean) vStatementBoolean.elementAt(0)).booleanValue();
    }

    /**
     * Element 1 is null when creation failed, so check validStatement first.
     */
    public Statement getValidStatement(Vector vStatementBoolean)
    {
        return (Statement) vStatementBoolean.elementAt(1);
    }

    /**
     * Opens and closes a throwaway statement only to probe the connection. An empty string means
     * the probe succeeded.
     */
    public String errorCreatingStatement()
    {
        String error = "";

        try {
            // The statement is closed at once, so a successful probe leaves nothing open.
            databaseConn.createStatement().close();
        }
        catch(SQLException sqle)
        {
            error = "Error : " + sqle.getMessage() + ", Problem with database connection.";
        }

        return error;
    }
    
    /**
     * executeQuery expects SQL that produces a result set, and under JDBC anything else throws.
     * That failure gives [false, null] and stores the message in errorMessage.
     */
    public Vector executeTheSelectStatement(Statement statement)
    {
        Vector vv   = new Vector();
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(databaseSQL);
            vv.addElement(new Boolean(true));
            vv.addElement(rs);
        } catch(SQLException sqle) {
            vv.addElement(new Boolean(false));
            vv.addElement(null);

            // Save the message to the private error message
            errorMessage = sqle.getMessage();
        }

        return vv;
    }

    public boolean validResultSet(Vector vResultSetBoolean)
    {
        return ((Boolean) vResultSetBoolean.elementAt(0)).booleanValue();
    }

    /**
     * Null when the query failed; check validResultSet first.
     */
    public ResultSet getValidResultSet(Vector vResultSetBoolean)
    {
        return (ResultSet) vResultSetBoolean.elementAt(1);
    }

    // Executes SQL that returns an update count; -5555 signals an error
    public int executeTheSqlStatement(Statement statement)
    {
        try {
            // Under JDBC, statements that return nothing, such as DDL, give 0, so 0 is a success
            // here. Only -5555 marks an error.
            return statement.executeUpdate(databaseSQL);
        }
        catch(SQLException sqle)
        {
            errorMessage = sqle.getMessage();
            return -5555;
        }
    }

    /**
     * Returns null both when the first result is an update count and when execution fails. Only
     * the failure case writes errorMessage.
     */
    public ResultSet executeStatement(Statement statement)
    {
        ResultSet rs = null;

        try {
            boolean executeResult = statement.execute(databaseSQL);
            if(executeResult) 
            {
                // CONTAINS RESULT SET
                rs = statement.getResultSet();     
            } 
            else 
            {
                // EITHER EXECUTED STATEMENT CONTAINS No ResultSet, OR NO SQL STATEMENT WAS EXECUTED
                rs = null;
            }
        }
        catch(SQLException sqle){
            errorMessage = sqle.getMessage();
            rs = null;
        }
        
        return rs;
    }

    /**
     * getMoreResults moves the statement to its next result, and by JDBC default closes the
     * current ResultSet first. Returns 1 only if that next result is a ResultSet; an update count,
     * the end of results and a driver error all give 0. The statement must already have executed,
     * for example through executeStatement.
     */
    public int getMoreData(Statement stmt)
    {
        boolean moreResults = false;
        
        // Test to see if there are more result sets from the executed Sql Query Statement:
        try {
            moreResults = stmt.getMoreResults();
        }
        catch(SQLException sqle)
        {
            moreResults = false;
        }

         if (moreResults == false)
        {
            return 0;
        }
        else
        {   
            return 1;
        }
    }

    /**
     * Under JDBC, 0 means no limit, and this method also returns 0 when the call fails, so the two
     * cases are indistinguishable here.
     */
    public int maxRowsInFetch(Statement stmt)
    {
        try{
            return stmt.getMaxRows();
        }
        catch(SQLException sqle)
        {
            return 0;
        }
    }

    /**
     * This parameter shadows the field, so the rowsToFetch field is unchanged. Reading the value
     * back returns what the driver accepted, and 0 is returned on failure.
     */
    public int maxRowsInFetch(Statement stmt, int rowsToFetch)
    {
        try{
            stmt.setMaxRows(rowsToFetch);
            return stmt.getMaxRows();
        }
        catch(SQLException sqle)
        {
            return 0;
        }
    }

    /**
     * Builds comma-separated, single-quoted 'label : value' entries from the connection metadata,
     * for example "'JDBC Driver Name          : name',...,'Auto Commit Transactions  : True'". The
     * auto-commit entry is last and has no trailing comma. Each property sits in its own try, so a
     * failing property shows its exception message in place of its value and the rest are still
     * read. A null connection returns only the cannot-ping entry.
     */
    public String connectionPing(Connection myConn)
    {
		// Get meta-data on the connection
		DatabaseMetaData dmd;
		String metaDataString = "";
		String metaDataValue = "";

        try{
            if(myConn != null)
            {
                dmd = myConn.getMetaData();
            }
            else
            {
                metaDataString += "'Cannot Ping the Database Connection'";
                return metaDataString;
            }
            
            try{
                metaDataValue = dmd.getDatabaseProductName();
                metaDataString += "'Database Product Name     : " + metaDataValue + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'Database Product Name     : " + sqle.getMessage() + "',";
            }

            try {
                metaDataValue = dmd.getDatabaseProductVersion();
                metaDataString += "'Database Product Version  : " + metaDataValue + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'Database Product Version  : " + sqle.getMessage() + "',";
            }

            try {
                metaDataValue = dmd.getDriverName();
                metaDataString += "'JDBC Driver Name          : " + metaDataValue + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'JDBC Driver Name          : " + sqle.getMessage() + "',";
            }

            try {
                metaDataValue = dmd.getDriverVersion();
                metaDataString += "'JDBC Driver Version       : " + metaDataValue + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'JDBC Driver Version       : " + sqle.getMessage() + "',";
            }

            try {
                // getMaxConnections returns an int; under JDBC, 0 means no limit or unknown.
                metaDataString += "'Max. Database Connections : " + dmd.getMaxConnections() + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'Max. Database Connections : " + sqle.getMessage() + "',";
            }

            try {
                metaDataValue = dmd.getUserName();
                metaDataString += "'Current User Name         : " + metaDataValue + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'Current User Name         : " + sqle.getMessage() + "',";
            }

            try {
                metaDataValue = dmd.getURL();
                metaDataString += "'Database URL              : " + metaDataValue + "',";
            }
            catch(SQLException sqle)
            {
                metaDataString += "'Database URL              : " + sqle.getMessage() + "',";
            }

            try {
                boolean autoCommit = myConn.getAutoCommit();

                if(autoCommit)
                {
                  metaDataString += "'Auto Commit Transactions  : True'";
                }
                else
                {
                  metaDataString += "'Auto Commit Transactions  : False'";
                }
            }
            catch(SQLException sqle)
            {
                metaDataString += "'Auto Commit Transactions  : " + sqle.getMessage() + "'";
            }

            // CHECK FOR LINE FEEDS, AND REPLACE THEM WITH SPACES
            if(metaDataString.indexOf('\n') != -1)
            {
                metaDataString = metaDataString.replace('\n', ' ');
            }

            // CHECK FOR CARRIAGE RETURNS, AND REPLACE THEM WITH SPACES
            if(metaDataString.indexOf('\r') != -1)
            {
                metaDataString = metaDataString.replace('\r', ' ');
            }
        }
        catch (SQLException sqle)
        {
            // Only getMetaData can reach this catch, because every later call catches its own
            // exception. The string is still empty at that point, so the result is just this
            // entry.
            metaDataString += "'Cannot Ping the Database Connection'";
        }
		return metaDataString;
	}

    /**
     * Returns the timeout read back after setting it, where 0 means no limit. Returns -1 on
     * failure, for example for negative seconds, which JDBC rejects.
     */
    public int queryTimeOut(Statement stmt, int seconds)
    {
        try {
            stmt.setQueryTimeout(seconds);
            return stmt.getQueryTimeout();
        }
        catch(SQLException sqle)
        {
            return -1;
        }
    }

    public int queryTimeOut(Statement stmt)
    {
        try {
            return stmt.getQueryTimeout();
        }
        catch(SQLException sqle)
        {
            return -1;
        }
    }

    /**
     * Calls getQueryTimeout only as a probe, since JDBC throws on a closed statement. The result
     * is that exception's message, or an empty string when the call works.
     */
    public String queryErrorMessage(Statement stmt)
    {
        String theReturnString = "";

        try {
            stmt.getQueryTimeout();
        }
        catch(SQLException sqle)
        {
            theReturnString = sqle.getMessage();
        }

        return theReturnString;
    }

    /**
     * Ignores its argument and returns the same field as the no-argument overload.
     */
    public String statementErrorMessage(Statement stmt)
    {
        return this.errorMessage;
    }

    public String statementErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * Returns "Cursor closed" on success, otherwise the driver message.
     */
    public String closeSqlStatement(Statement statement)
    {
        String theCloseMessage = "";

        try {
            statement.close();
            theCloseMessage = "Cursor closed";
        } catch(SQLException sqle) {
            theCloseMessage = sqle.getMessage();
        }

        return theCloseMessage;
    }
     
    /**
     * Returns 1 when the statement has a current ResultSet. Returns 0 when it has none, or when
     * getResultSet throws, as it does under JDBC for a closed statement.
     */
    public int stmtIsClosed(Statement statement)
    {
        try {
            if(statement.getResultSet() == null)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        catch(SQLException sqle)
        {
            return 0;
        }
    }
}
