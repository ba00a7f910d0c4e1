/*
 * Wraps a JDBC ResultSetMetaData so that column details can be read without handling SQLException.
 * Each per-column accessor passes a 1-based index to the driver. It returns null, -1 or false when
 * no metadata was obtained or when the driver call throws. The metadata comes from a result set or
 * a prepared statement, or is given directly; if either of the first two lookups fails, the
 * metadata stays null and the driver's message is kept. The getAll methods loop up to
 * getColumnCount to build 0-based arrays, which DatabaseResultset uses along with getColumnCount
 * and isSigned to choose how to read each column.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DatabaseResultsetMetaData implements AutoConvertStringToMatlabChar
{
	/**
	 * Null after a failed lookup or when built from a null argument; every accessor checks it
	 * before calling the driver.
	 */
	private ResultSetMetaData jdbcRsmd;
	private ResultSet jdbcResultset;
	/**
	 * Set only when getMetaData throws in one of the first two constructors; otherwise it stays
	 * null.
	 */
	private String errorMessage;
	
	/** Creates a new instance of DatabaseResultsetMetaData */
	public DatabaseResultsetMetaData(ResultSet resultset) 
	{
		jdbcResultset = resultset;
		try {
			jdbcRsmd =  resultset.getMetaData ();			
		} catch (SQLException ex) {
			// Clearing the result set as well means getResultSetObject also reports null once the
			// metadata could not be read.
			jdbcResultset = null;
			jdbcRsmd = null;
			errorMessage = ex.getMessage();
		}
	}
	public DatabaseResultsetMetaData (PreparedStatement pstmt) 
	{
		// Metadata taken from a statement has no result set behind it, so getResultSetObject
		// returns null for this instance.
		jdbcResultset = null;	
		try {
			jdbcRsmd =  pstmt.getMetaData ();			
		} catch (SQLException ex) {
			jdbcResultset  = null;
			jdbcRsmd = null;
			errorMessage = ex.getMessage();
		}
		
	}
	
	/**
	 * No error can arise here, but a null rsmd still makes every accessor return its fallback
	 * value.
	 */
	public DatabaseResultsetMetaData (ResultSetMetaData rsmd) 
	{
		jdbcResultset = null;	
		jdbcRsmd = rsmd;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}

/**
	 * Method to retrieve the JDBC construct associated with ResultSetMetaData to access colum related metadata
	 * @return	ResultSetMetaData object
	 */
	
	public ResultSetMetaData getjdbcRsmdObject()
	{
		return jdbcRsmd;
	}
	
	public ResultSet getResultSetObject()
	{
		return jdbcResultset;
	}
	
	public String getCatalogName(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getCatalogName(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}

	public String getSchemaName(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getSchemaName(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}
	
	public String getTableName(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getTableName(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}

	public String getColumnClassName(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getColumnClassName(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}

	public String getColumnLabel(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getColumnLabel(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}

	public String getColumnName(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getColumnName(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}

	public String getColumnTypeName(int colIndex)
	{
		if (jdbcRsmd == null)
			return null;
		
		try {			
			return jdbcRsmd.getColumnTypeName(colIndex);
		} catch (Exception ex) {
			return null;
		}			
	}

	public int getColumnCount ()
	{		
		// -1 covers both missing metadata and a driver error, so callers must check the result
		// before sizing arrays by it.
		if (jdbcRsmd == null)
			return -1;
		
		try {			
			return jdbcRsmd.getColumnCount();
		} catch (Exception ex) {
			return -1;
		}			
	}
	
	public int getColumnDisplaySize(int colIndex)
	{
		if (jdbcRsmd == null)
			return -1;
		
		try {			
			return jdbcRsmd.getColumnDisplaySize(colIndex);
		} catch (Exception ex) {
			return -1;
		}			
	}

	public int getColumnType(int colIndex)
	{
		if (jdbcRsmd == null)
			return -1;
		
		try {			
			return jdbcRsmd.getColumnType(colIndex);
		} catch (Exception ex) {
			return -1;
		}			
	}
	
	public int getPrecision(int colIndex)
	{
		if (jdbcRsmd == null)
			return -1;
		
		try {			
			return jdbcRsmd.getPrecision(colIndex);
		} catch (Exception ex) {
			return -1;
		}			
	}
	public int getScale(int colIndex)
	{
		if (jdbcRsmd == null)
			return -1;
		
		try {			
			return jdbcRsmd.getScale(colIndex);
		} catch (Exception ex) {
			return -1;
		}			
	}
	
	public int isNullable(int colIndex)
	{
		if (jdbcRsmd == null)
			return -1;
		
		try {			
			return jdbcRsmd.isNullable(colIndex);
		} catch (Exception ex) {
			return -1;
		}			
	}

	/**
	 * false is returned for an unreadable column as well as for a real false answer, so the two
	 * cannot be told apart.
	 */
	public boolean isReadOnly(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;
		
		try {			
			return jdbcRsmd.isReadOnly(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}

	public boolean isSearchable(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;
		
		try {			
			return jdbcRsmd.isSearchable(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}
	
	/**
	 * On false, DatabaseResultset reads TINYINT, SMALLINT, INTEGER and BIGINT columns into a
	 * double list rather than a signed integer list.
	 */
	public boolean isSigned(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;
		
		try {			
			return jdbcRsmd.isSigned(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}	

	public boolean isWritable(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;
		
		try {			
			return jdbcRsmd.isWritable(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}
	
	public boolean isDefinitelyWritable(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;
		
		try {			
			return jdbcRsmd.isDefinitelyWritable(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}
	
	public boolean isAutoIncrement(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;

		try {
			return jdbcRsmd.isAutoIncrement(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}
	
	public boolean isCurrency(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;

		try {
			return jdbcRsmd.isCurrency(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}
	
	public boolean isCaseSensitive(int colIndex)
	{
		if (jdbcRsmd == null)
			return false;

		try {
			return jdbcRsmd.isCaseSensitive(colIndex);
		} catch (Exception ex) {
			return false;
		}			
	}
	
	public String [] getAllColumnNames ()
	{	
		int nCols = getColumnCount ();

		// Zero columns and a failed count both give null rather than an empty array.
		if (nCols <= 0)
			return null;
		
		String [] columnEntry = new String[nCols];
		// Slot col holds column col + 1; for example, a 3-column result puts columns 1, 2 and 3
		// into slots 0, 1 and 2.
		for (int col = 0; col < nCols; col++)
			columnEntry[col] = getColumnName(col + 1);
		
		return columnEntry;
	}

	public String [] getAllColumnTypeNames ()
	{	
		int nCols = getColumnCount ();

		if (nCols <= 0)
			return null;
		
		String [] columnEntry = new String[nCols];
		for (int col = 0; col < nCols; col++)
			columnEntry[col] = getColumnTypeName(col + 1);
		
		return columnEntry;
	}	
	
	public int [] getAllColumnTypes ()
	{	
		int nCols = getColumnCount ();

		if (nCols <= 0)
			return null;
		
		int [] columnEntry = new int[nCols];
		// A failed type lookup stores -1, the same value as Types.LONGVARCHAR, so
		// DatabaseResultset reads such a column as strings.
		for (int col = 0; col < nCols; col++)
			columnEntry[col] = getColumnType(col + 1);
		
		return columnEntry;
	}	
}
