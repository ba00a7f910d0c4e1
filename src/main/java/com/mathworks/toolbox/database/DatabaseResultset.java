package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.toolbox.database.utilities.booleanArrayList;
import com.mathworks.toolbox.database.utilities.byteArrayList;
import com.mathworks.toolbox.database.utilities.doubleArrayList;
import com.mathworks.toolbox.database.utilities.floatArrayList;
import com.mathworks.toolbox.database.utilities.intArrayList;
import com.mathworks.toolbox.database.utilities.longArrayList;
import com.mathworks.toolbox.database.utilities.shortArrayList;
import com.mathworks.toolbox.database.utilities.stringArrayList;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Wraps a JDBC result set and copies it column by column into typed lists, one list per column,
 * with a second list per column holding the row numbers that were SQL NULL. Column types are
 * captured at construction and decide which list and which getter apply to each column.
 */
public class DatabaseResultset implements AutoConvertStringToMatlabChar {
	private ResultSet jdbcResultsetObj = null;
	private Statement jdbcStatementObj = null;
	private String errorFetchingResultset = null;
	private Object [] dataReturn;
	private doubleArrayList [] nullRows;
	/**
	 * Kept as a double because it is stored straight into the double null-row lists. It is never
	 * reset, so it keeps counting across readData calls.
	 */
	private double totalRowsFetched = 0;
	private int [] selectedColumnTypes;
	private String [] selectedColumnNames;

/**
 * DatabaseResultset constructor version-1
 *	@param	statement 	Statement jdbc object used
 * @param resultset ResultSet jdbc object as a result of sql execution.
 * @return None
 */	
	public DatabaseResultset(Statement statement, ResultSet resultset){

		jdbcStatementObj = statement;
		jdbcResultsetObj = resultset;
		
		/* get columns metadata */
		DatabaseResultsetMetaData metaData = getResultsetMetaData();

		// A null result set has no metadata and leaves the columns unset
		if (metaData == null)
			return;
		
		// These types drive readData; change them through setSelectedColumnTypes before reading,
		// not after.
		selectedColumnTypes =  metaData.getAllColumnTypes();
		selectedColumnNames =  metaData.getAllColumnNames();
		
		return;
	}

/**
 * DatabaseResultset constructor version-2
 *
 * @param resultset ResultSet jdbc object as a result of sql execution.
 * @return None
 */
	public DatabaseResultset(ResultSet resultset)
	{
		jdbcResultsetObj = resultset;	
		
		DatabaseResultsetMetaData metaData = getResultsetMetaData();
		if (metaData == null)
			return;
		selectedColumnNames =  metaData.getAllColumnNames();
		selectedColumnTypes =  metaData.getAllColumnTypes();
		
		return;
	}
	
	/**
	 * Method to get the ResultSet jdbc object	
	 * @return		ResultSet object
	 */	
	public ResultSet getjdbcResultset()
	{
		return jdbcResultsetObj;
	}

	/**
	 * Method to get the Statement jdbc object	
	 * @return		Statement object
	 */
	public Statement getjdbcStatement()
	{
		return jdbcStatementObj;
	}	
	
	/**
	 * Method used to get the error associated with fetching the data
	 * @return		error string
	 */
	public String getErrorFetchingResultset()
	{		
		return errorFetchingResultset;
	}
		
	/**
	 * Method to get Resultset meta data
	 * @return		ResultsetMetaData object
	 */
	public DatabaseResultsetMetaData getResultsetMetaData()
	{
		if (jdbcResultsetObj == null)
			return null;
		
		return new DatabaseResultsetMetaData(jdbcResultsetObj);
	}
		
	/**
	 * Method to close resultset
	 * @return	None
	 */
	public void closeResultset()
	{
		try {
			// Any failure while closing is ignored. Only the result set is closed here, not the
			// statement.
			jdbcResultsetObj.close();		
		} catch (Exception ex) {};
	}

	/**
	 * Method to set the selected column names
	 * @param	Array of selected column names
	 * @return None
	 */		
	public void setSelectedColumnNames(String [] vals)
	{

		DatabaseResultsetMetaData metaData = getResultsetMetaData();

		if (vals == null)
			return;
		
		// A null array or one whose length differs from the column count is ignored without
		// notice.
		if (vals.length != metaData.getColumnCount())
			return;
		
		// The caller's array itself is kept, so later edits to it show up here.
		selectedColumnNames = vals;
		return;
	}

	/**
	 * Method to get the selected column names
	 * @return	Array of selected column names
	 */
	public String [] getSelectedColumnNames()
	{
		return selectedColumnNames;
	}
	
	
	/**
	 * Method to set the selected column types
	 * @param	Array of selected column types
	 * @return None
	 */	
	public void setSelectedColumnTypes(int [] vals)
	{
		DatabaseResultsetMetaData metaData = getResultsetMetaData();
				
		if (vals == null)
			return;
		
		// Same length rule as for names; a mismatched array leaves the earlier types in place.
		if (vals.length != metaData.getColumnCount())
			return;
		
		// The new types take effect on the next readData, which picks list classes and getters
		// from them.
		selectedColumnTypes = vals;
		return;
	}

	/**
	 * Method to get the selected column types
	 * @return	Array of selected column types
	 */	
	public int [] getSelectedColumnTypes()
	{
		return selectedColumnTypes;
	}

	/**
	 * Method to fetch data
	 * @param	fetchSize as input. If negative value, get all rows
	 * @return	number of fetched rows
	 */
	@SuppressWarnings("unchecked")
	public int readData(int fetchSize)
	{
		// Reads up to fetchSize rows from the cursor's current position. It returns the count
		// read, 0 when no rows remain, or -1 on any exception. Each call replaces the data lists,
		// so getters see only the last batch.
		DatabaseResultsetMetaData metaData = getResultsetMetaData();
		int nRows = 0, i;
		double tmpD = 0.0;

		// A negative fetchSize reads all remaining rows, as 0 does; the lists cannot start
		// with a negative size.
		if (fetchSize < 0)
			fetchSize = 0;

		try {
			int nCols = metaData.getColumnCount();
			dataReturn = new Object[nCols];
			nullRows = new doubleArrayList[nCols];
			
			int columnType;
			
		/* pre allocate data */
			for (i = 0; i < nCols; i++) {
				// fetchSize is only passed to the lists as a starting size; it is not an upper
				// bound on how much they hold.
				nullRows[i] = new doubleArrayList (fetchSize);
				columnType = selectedColumnTypes[i];
				
				switch (columnType) {
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.DOUBLE:
						dataReturn[i] = new doubleArrayList(fetchSize);							
						break;
						
					case Types.BIT:
					case Types.BOOLEAN:
						dataReturn[i] = new booleanArrayList(fetchSize);							
						break;

					// The signed test here must match the one in the read loop, or the cast there
					// fails. Unsigned values go to double because Java has no unsigned integer
					// types.
					case Types.TINYINT:
						if (metaData.isSigned(i+1))
							dataReturn[i] = new byteArrayList(fetchSize);	
						else
							dataReturn[i] = new doubleArrayList(fetchSize);
						break;

					case Types.SMALLINT:
						if (metaData.isSigned(i+1))
							dataReturn[i] = new shortArrayList(fetchSize);									
						else
							dataReturn[i] = new doubleArrayList(fetchSize);
						break;

					case Types.INTEGER:
						if (metaData.isSigned(i+1))
							dataReturn[i] = new intArrayList(fetchSize);									
						else
							dataReturn[i] = new doubleArrayList(fetchSize);
						break;

					case Types.BIGINT:
						if (metaData.isSigned(i+1))
							dataReturn[i] = new longArrayList(fetchSize);							
						else
							dataReturn[i] = new doubleArrayList(fetchSize);
						break;

					case Types.FLOAT:
					case Types.REAL:
						dataReturn[i] = new floatArrayList(fetchSize);							
						break;

					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:							
					case Types.NCHAR:
					case Types.NVARCHAR:
					case Types.LONGNVARCHAR:
					case Types.ROWID:
					case 1003:	/* non-standard type code, read as string */
						dataReturn[i] = new stringArrayList();							
						break;

					case Types.DATE:
					case Types.TIME:	
					case Types.TIMESTAMP:
						dataReturn[i] = new stringArrayList();							
						break;
					
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
					case Types.ARRAY:
					case Types.OTHER: 
						dataReturn[i] = new ArrayList<Object>();								
						break;

					default:
						dataReturn[i] = new ArrayList<Object>();								
						break;
				}
			}

			/* get data */	
			while (jdbcResultsetObj.next()) {
				
				// Incremented before the columns are read, so recorded null rows are 1-based.
				// Because the counter is never reset, a second call's first row after 10 earlier
				// rows is recorded as 11.
				totalRowsFetched++;
				for (i = 0; i < nCols; i++) {
					columnType = selectedColumnTypes[i];
					
					switch (columnType) {
						case Types.NUMERIC:
						case Types.DECIMAL:
						case Types.DOUBLE:
							doubleArrayList ldarr = (doubleArrayList)dataReturn[i];
							// wasNull reports on the last getter call, so it must follow the
							// getDouble for this column directly.
							tmpD = jdbcResultsetObj.getDouble(i+1);
							if (jdbcResultsetObj.wasNull()) {
								ldarr.add(Double.NaN);	
								nullRows[i].add(totalRowsFetched);										
							} else
								ldarr.add(tmpD);
							break;
							
						case Types.BIT:
						case Types.BOOLEAN:
							booleanArrayList lblarr = (booleanArrayList)dataReturn[i];
							boolean val = jdbcResultsetObj.getBoolean(i+1);

							if (jdbcResultsetObj.wasNull()) {
								// A NULL boolean reads as false and can only be told apart through
								// nullRows.
								lblarr.add(false);	
								nullRows[i].add(totalRowsFetched);																							
							} else
								lblarr.add(val);								
							
							break;

						case Types.TINYINT:
							if (metaData.isSigned(i+1)) {
								byteArrayList lbarr = (byteArrayList)dataReturn[i];
								byte bVal = jdbcResultsetObj.getByte(i+1);

								if (jdbcResultsetObj.wasNull()) {
									// NULL becomes the type's minimum value; a stored minimum
									// value looks the same without nullRows.
									lbarr.add(Byte.MIN_VALUE);
									nullRows[i].add(totalRowsFetched);	 								
								} else
	 								lbarr.add(bVal);	
							}							
							else {
								ldarr = (doubleArrayList)dataReturn[i];
								// Unsigned values are read as double. They are exact up to 2^53,
								// so only unsigned BIGINT above that loses precision.
								tmpD = jdbcResultsetObj.getDouble(i+1);
								if (jdbcResultsetObj.wasNull()) {
									// Unlike the signed double columns, NULL here becomes 0.0
									// rather than NaN.
									ldarr.add(0.0);	
									nullRows[i].add(totalRowsFetched);										
								} else
									ldarr.add(tmpD);
							}
							break;

						case Types.SMALLINT:
							if (metaData.isSigned(i+1)) {
	 							shortArrayList lsarr = (shortArrayList)dataReturn[i];
								short sVal = jdbcResultsetObj.getShort(i+1);

	 							if (jdbcResultsetObj.wasNull()) {
	 								lsarr.add(Short.MIN_VALUE);	
	 								nullRows[i].add(totalRowsFetched);	 								
	 							} else
	 								lsarr.add(sVal);	
							}
							else  {
								ldarr = (doubleArrayList)dataReturn[i];
								tmpD = jdbcResultsetObj.getDouble(i+1);
								if (jdbcResultsetObj.wasNull()) {
									ldarr.add(0.0);	
									nullRows[i].add(totalRowsFetched);										
								} else
									ldarr.add(tmpD);
							}
							break;

						case Types.INTEGER:
							if (metaData.isSigned(i+1)) {
	 							intArrayList lliarr = (intArrayList)dataReturn[i];
								int iVal = jdbcResultsetObj.getInt(i+1);
	 							if (jdbcResultsetObj.wasNull()) {
	 								lliarr.add(Integer.MIN_VALUE);	
	 								nullRows[i].add(totalRowsFetched);	 								
	 							} else
	 								lliarr.add(iVal);	
							}							
							else {
								ldarr = (doubleArrayList)dataReturn[i];
								tmpD = jdbcResultsetObj.getDouble(i+1);
								if (jdbcResultsetObj.wasNull()) {
									ldarr.add(0.0);	
									nullRows[i].add(totalRowsFetched);										
								} else
									ldarr.add(tmpD);
							}
							break;

						case Types.BIGINT:
							if (metaData.isSigned(i+1)) {
	 							longArrayList ltarr = (longArrayList)dataReturn[i];
								long lVal = jdbcResultsetObj.getLong(i+1);
	 							if (jdbcResultsetObj.wasNull()) {
	 								ltarr.add(Long.MIN_VALUE);	
	 								nullRows[i].add(totalRowsFetched);	 								
	 							} else
	 								ltarr.add(lVal);																
							}						
							else {
								ldarr = (doubleArrayList)dataReturn[i];
								tmpD = jdbcResultsetObj.getDouble(i+1);
								if (jdbcResultsetObj.wasNull()) {
									ldarr.add(0.0);	
									nullRows[i].add(totalRowsFetched);										
								} else
									ldarr.add(tmpD);
							}
							break;

						case Types.FLOAT:
						case Types.REAL:
	 						floatArrayList lfarr = (floatArrayList)dataReturn[i];	
							float fVal = jdbcResultsetObj.getFloat(i+1);
							if (jdbcResultsetObj.wasNull()) {
								lfarr.add(Float.NaN);	
								nullRows[i].add(totalRowsFetched);										
							} else
								lfarr.add(fVal);
							break;

						case Types.CHAR:
						case Types.VARCHAR:
						case Types.LONGVARCHAR:													
						case Types.NCHAR:
						case Types.NVARCHAR:
						case Types.LONGNVARCHAR:
						case Types.ROWID:
						case 1003:
	 						stringArrayList lstrarr = (stringArrayList)dataReturn[i];	
							String sVal = jdbcResultsetObj.getString(i+1);	
							if (jdbcResultsetObj.wasNull()) {
								// NULL text becomes an empty string, the same as a stored empty
								// string.
								lstrarr.add("");	
								nullRows[i].add(totalRowsFetched);										
							} else
								lstrarr.add(sVal);
							
							break;

						case Types.DATE:
							lstrarr = (stringArrayList)dataReturn[i];	
							// Here NULL is detected from the null reference instead of wasNull.
							// toString gives yyyy-mm-dd; times give hh:mm:ss and timestamps add
							// fractional seconds.
							Date dateVal = jdbcResultsetObj.getDate(i+1);	
							if (dateVal != null)
								lstrarr.add(dateVal.toString());
							else {
								lstrarr.add("");
								nullRows[i].add(totalRowsFetched);									
							}
							break;
							
						case Types.TIME:
							lstrarr = (stringArrayList)dataReturn[i];
							Time timeVal = jdbcResultsetObj.getTime(i+1);
							if (timeVal != null)
								lstrarr.add(timeVal.toString());
							else {
								lstrarr.add("");
								nullRows[i].add(totalRowsFetched);									
							}
							break;

						case Types.TIMESTAMP:
							lstrarr = (stringArrayList)dataReturn[i];
							Timestamp timestampVal = jdbcResultsetObj.getTimestamp(i+1);
							if (timestampVal != null)
								lstrarr.add(timestampVal.toString());
							else {
								lstrarr.add("");
								nullRows[i].add(totalRowsFetched);										
							}
							break;
						
						case Types.BINARY:
						case Types.VARBINARY:
						case Types.LONGVARBINARY:
						case Types.ARRAY:
						case Types.OTHER: 
							ArrayList<Object> larr = (ArrayList <Object>)dataReturn[i];
							Object objVal = jdbcResultsetObj.getObject(i+1);
							if (jdbcResultsetObj.wasNull()) {
								// Binary, array and other columns store "" for NULL.
								larr.add("");
								nullRows[i].add(totalRowsFetched);
							} else 
								larr.add(objVal);
																					
							break;				

							default: 
								larr = (ArrayList <Object>)dataReturn[i];	
								
								Object object = jdbcResultsetObj.getObject(i+1);
								
								if (jdbcResultsetObj.wasNull()) {
									// Columns of any unlisted type store null for NULL.
									larr.add(null);
									nullRows[i].add(totalRowsFetched);
								} else 
									larr.add(object);
																			
								break;									
						}					
					}

				// nRows reaches 1 on the first match, so a fetchSize of zero or below never
				// matches and every remaining row is read.
				if (++nRows == fetchSize)
					break;
			}

			if (nRows == 0)
				return 0;
				 
			return nRows;

		} catch (Exception ex) {		
			// Lists filled before the failure stay in place but hold only some rows.
			errorFetchingResultset = ex.getMessage();
			return -1;
		}
	}			
	
	/**
	 * Method used to return a byte list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return byte array
	 */
	public byte [] getByteDataList(int colIndex)
	{
		// colIndex is 1-based. The cast only succeeds when readData chose this list type for the
		// column, otherwise ClassCastException.
		return ((byteArrayList)dataReturn[colIndex-1]).toArray();
	}

	/**
	 * Method used to return a short list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return short array
	 */	
	public short [] getShortDataList(int colIndex)
	{
		return ((shortArrayList)dataReturn[colIndex-1]).toArray();
	}
	
	/**
	 * Method used to return an integer list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return integer array
	 */
	public int [] getIntDataList(int colIndex)
	{
		return ((intArrayList)dataReturn[colIndex-1]).toArray();
	}

	/**
	 * Method used to return a long list
	 *	@param	columnIndex 	column number as input. Index starts from 1
	 * @return long array
	 */	
	public long [] getLongDataList(int columnIndex)
	{
		return ((longArrayList)dataReturn[columnIndex-1]).toArray();
	}
	
	/**
	 * Method used to return a float list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return float array
	 */
	public float [] getFloatDataList(int colIndex)
	{
		return ((floatArrayList)dataReturn[colIndex-1]).toArray();
	}
	
	/**
	 * Method used to return a double list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return double array
	 */
	public double [] getDoubleDataList(int colIndex)
	{
		return ((doubleArrayList)dataReturn[colIndex-1]).toArray();
	}
		
	/**
	 * Method used to return a date/time list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return datetime array
	 */
	public String [] getDateTimeDataList(int colIndex)
	{
		// Date, time and timestamp columns share the string list type, so this and
		// getStringDataList return the same thing.
		return ((stringArrayList)dataReturn[colIndex-1]).toArray();
	}
			
	/**
	 * Method used to return a boolean list
	 *	@param	colIndex 	column number as input. Index starts from 1
	 * @return boolean array
	 */
	public boolean [] getBooleanDataList(int colIndex)
	{
		return ((booleanArrayList)dataReturn[colIndex-1]).toArray();
	}

	/**
	 * Method used to return a string list
	 *	@param	colIndex 	column number as input. Index starts from 1	
	 * @return	string array 
	 */
	public String [] getStringDataList(int colIndex)
	{
		return ((stringArrayList)dataReturn[colIndex-1]).toArray();
	}
	
	/**
	 * Method used to return an object list
	 * @param	colIndex 	column number as input. Index starts from 1	
	 * @return	arraylist object 
	 */
	public Object [] getObjectDataList(int colIndex)
	{
		// Fits binary, array, other and unlisted column types, which are all held as ArrayList.
		return ((ArrayList) dataReturn[colIndex-1]).toArray();		
	}
	
	/**
	 * Method used to return an array of null rows
	 *	@param	colIndex 	column number as input. Index starts from 0
	 * @return	array containing indices of null rows
	 */
	public double [] getNullRows(int colIndex)
	{
		// Unlike the data getters, this index is 0-based.
		return nullRows[colIndex].toArray();	
	}	
}
