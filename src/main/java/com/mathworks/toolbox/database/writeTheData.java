/*
 * Binds rows of MATLAB data to a caller-prepared PreparedStatement, adds each row to a batch, and
 * executes the whole batch once at the end. Data column i binds to parameter i+1 with the SQL type
 * thesqldatatypes[i]. doubleWrite takes a numeric matrix and turns date-typed columns from MATLAB
 * serial day numbers into JDBC date-time values; cellWrite takes objects, parsing date and time
 * text and picking a setter by type. Both return a three-element double array, [row, column,
 * status], where status -1 means failure and the message is in errMessage for returnException. The
 * statement is neither closed nor committed here.
 */
package com.mathworks.toolbox.database;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

public class writeTheData {
	/**
	 * Set only on failure and never cleared, so it keeps the last failure's message.
	 */
	String errMessage = "";
	
	public writeTheData() {
	}

	/**
	 * A NaN cell becomes SQL NULL typed as its column. Every column is bound on every row before
	 * addBatch.
	 */
	public double[] doubleWrite(
        PreparedStatement stmt,
        int NUMBER_OF_COLUMNS,
        int NUMBER_OF_ROWS,
        int[] thesqldatatypes,
        double[][] matlabData)
	{
		// Boxed so the NaN test below can use isNaN on the converted value.
		Double thePreDouble = new Double(0.0);
		Double theNextDouble = new Double(0.0);
		Double theDateDouble = new Double(0.0);

		// Milliseconds per day
		double dateDivisor = 24.0 * 60.0 * 60.0 * 1000.0;

		// Milliseconds between MATLAB datenum day 0 and the Unix epoch (datenum 719529 = 1970-01-01)
		double epochOffset = dateDivisor * 719529.0;

		// Date object used for the conversion of MATLAB serial dates
		java.sql.Date doubleSqlDate = new java.sql.Date(0);

		java.sql.Time doubleSqlTime = new java.sql.Time(0);

		java.sql.Timestamp doubleSqlTimeStamp = new java.sql.Timestamp(0);

		// Holds [row, column, status]; every element stays 0 on success.
		double[] doubleOut = new double[3];

		doubleOut[0] = 0;
		doubleOut[1] = 0;

		doubleOut[2] = 0;

		try {
			// Loop over rows
			for (int matlabDataRows = 0;
				 matlabDataRows < NUMBER_OF_ROWS;
				 matlabDataRows++) {

				int matlabDataCols;

				// Loop over columns in the array
				for (matlabDataCols = 0;
					 matlabDataCols < NUMBER_OF_COLUMNS;
					 matlabDataCols++) {

					// Only DATE, TIME and TIMESTAMP columns convert serial days; all other types
					// go to the default branch as doubles.
					switch (thesqldatatypes[matlabDataCols]) {
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP: {

							// For example, 719530.5 days gives 719530.5 * 86400000 - 719529 *
							// 86400000 = 129600000 ms, which is 1.5 days after the epoch.
							thePreDouble = matlabData[matlabDataRows][matlabDataCols];

							// Convert the MATLAB serial date (days) to milliseconds
							theNextDouble = thePreDouble * dateDivisor;

							// Shift to milliseconds since the Unix epoch
							theDateDouble = theNextDouble - epochOffset;


							// NaN survives the arithmetic above, so a missing date becomes NULL.
							// longValue below drops any fraction of a millisecond.
							if (theDateDouble.isNaN()) {
								stmt.setNull(
								        matlabDataCols + 1,
								        thesqldatatypes[matlabDataCols]);
							} else {
								// A serial date is a local date and time, so the milliseconds are
								// read as UTC fields and made into that time in the JVM default
								// time zone
								doubleSqlTimeStamp = Timestamp.valueOf(LocalDateTime.ofInstant(
								        Instant.ofEpochMilli(theDateDouble.longValue()), ZoneOffset.UTC));

								// Create the proper Date-Time objects to write to the DBMS
								doubleSqlDate = new java.sql.Date(doubleSqlTimeStamp.getTime());
								doubleSqlTime = new java.sql.Time(doubleSqlTimeStamp.getTime());

								String tmpDate = doubleSqlDate.toString();

								// Round-trip through the string form to keep only the date part
								doubleSqlDate = java.sql.Date.valueOf(tmpDate);
								// TIMESTAMP sends the full date and time, TIME its time part, and
								// DATE the date part trimmed above.
								if (thesqldatatypes[matlabDataCols] == Types.TIMESTAMP)
									stmt.setTimestamp(matlabDataCols + 1, doubleSqlTimeStamp);
								else if (thesqldatatypes[matlabDataCols] == Types.TIME)
									stmt.setTime(matlabDataCols + 1, doubleSqlTime);
								else
									stmt.setDate(matlabDataCols + 1, doubleSqlDate);
							}
							break;
						}
						// Every non-date type, numeric or not, is bound with setDouble.
						default:
						{
							if (Double.isNaN(matlabData[matlabDataRows][matlabDataCols])) {
								stmt.setNull(
								        matlabDataCols + 1,
								        thesqldatatypes[matlabDataCols]);
							} else {
								stmt.setDouble(
								        matlabDataCols + 1,
								        matlabData[matlabDataRows][matlabDataCols]);
							}
						}
					}
				}
				// Every column of this row is bound first, so each batch entry is a complete row.
				stmt.addBatch();

				// Record the position reached
				doubleOut[0] = (matlabDataRows) + 1;
				// The column loop has ended here, so this is NUMBER_OF_COLUMNS + 1. For example,
				// with 3 columns, after the first row the array holds [1, 4, 0], and a binding
				// failure on row two returns [1, 4, -1].
				doubleOut[1] = (matlabDataCols) + 1;
			}

			// Cleared before execution, so a failing executeBatch returns [0, 0, -1], which sets
			// it apart from a binding failure.
			doubleOut[0] = 0;
			doubleOut[1] = 0;

			// The update counts that executeBatch returns are discarded.
			stmt.executeBatch();

			return doubleOut;
		}
		catch (Exception e) {
			errMessage = e.getMessage();

			doubleOut[2] = -1;

			return doubleOut;
		}
	}

	/**
	 * Records the 1-based row and column before binding each cell, so a failure names the failing
	 * cell. For example, a bad value in column 3 of row 2 returns [2, 3, -1]. Null cells become
	 * SQL NULL of the column type.
	 */
	public double[] cellWrite(
        PreparedStatement stmt,
        int NUMBER_OF_COLUMNS,
        int NUMBER_OF_ROWS,
        int[] thesqldatatypes,
        Object[] firstRowIsNull,
        Object[][] matlabCellData)
	{
		double[] cellOut = new double[3];

		cellOut[0] = 0;
		cellOut[1] = 0;
		cellOut[2] = 0;

		try {
			// Loop over rows
			for (int matlabDataRows = 0;
				 matlabDataRows < NUMBER_OF_ROWS;
				 matlabDataRows++) {

				// Record the position reached
				cellOut[0] = (matlabDataRows) + 1;

				// Loop over columns in the array
				for (int matlabDataCols = 0;
					 matlabDataCols < NUMBER_OF_COLUMNS;
					 matlabDataCols++) {

					cellOut[1] = (matlabDataCols) + 1;

					// A null check comes before the type switch, so no setter below sees a null
					// cell.
					if (matlabCellData[matlabDataRows][matlabDataCols] == null) {
						stmt.setNull(
						        matlabDataCols + 1,
						        thesqldatatypes[matlabDataCols]);
					} else {
						switch (thesqldatatypes[matlabDataCols]) {
                            // strings
                        case Types.LONGNVARCHAR:
                        case Types.NCHAR:
                        case -10:
                        case Types.NVARCHAR:
                        case Types.ROWID:
                        case Types.LONGVARCHAR:
                        case Types.CHAR:
                        // String-like types bind the cell's toString text.
                        case Types.VARCHAR: {
                            try {
                                stmt.setString(matlabDataCols + 1,
                                        matlabCellData[matlabDataRows][matlabDataCols].toString());
                            }
                            catch (Exception e) {
                                // These per-type failures return with status -1 and
                                // errMessage set, and no batch is executed.
                                errMessage = e.getMessage();
                                cellOut[2] = -1;
                                return cellOut;
                            }
                            break;
                        }
                        // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                        // IllegalArgumentException otherwise, which returns status -1.
                        case Types.DATE: {
                            try {
                                stmt.setDate(
                                        matlabDataCols + 1,
                                        java.sql.Date.valueOf(matlabCellData[matlabDataRows][matlabDataCols].toString()));
                            }
                            catch (Exception e) {
                                errMessage = e.getMessage();
                                cellOut[2] = -1;
                                return cellOut;
                            }
                            break;
                        }
                        // Time.valueOf expects hh:mm:ss text.
                        case Types.TIME: {
                            try {
                                stmt.setTime(
                                        matlabDataCols + 1,
                                        Time.valueOf(matlabCellData[matlabDataRows][matlabDataCols].toString()));
                            }
                            catch (Exception e) {
                                errMessage = e.getMessage();
                                cellOut[2] = -1;
                                return cellOut;
                            }
                            break;
                        }
                        // Timestamp.valueOf expects yyyy-[m]m-[d]d hh:mm:ss[.f...] text.
                        case Types.TIMESTAMP: {
                            try {
                                stmt.setTimestamp(
                                        matlabDataCols + 1,
                                        Timestamp.valueOf(matlabCellData[matlabDataRows][matlabDataCols].toString()));
                            }
                            catch (Exception e) {
                                errMessage = e.getMessage();
                                cellOut[2] = -1;

                                return cellOut;
                            }
                            break;
                        }
                        default: {
                            // Double and Float cells bind natively only when the column's
                            // firstRowIsNull entry is non-null; otherwise they fall to setObject
                            // with the column's type.
                            if ((firstRowIsNull[matlabDataCols] != null) &&
                                    (matlabCellData[matlabDataRows][matlabDataCols] instanceof Double))
                                stmt.setDouble(
                                        matlabDataCols + 1,
                                        ((Double) (matlabCellData[matlabDataRows][matlabDataCols])).doubleValue());
                            else if ((firstRowIsNull[matlabDataCols] != null) &&
                                    (matlabCellData[matlabDataRows][matlabDataCols] instanceof Float))
                                stmt.setFloat(
                                        matlabDataCols + 1,
                                        ((Float) (matlabCellData[matlabDataRows][matlabDataCols])).floatValue());
                            else {
                                // setObject leaves the conversion to the column's SQL type to the
                                // driver.
                                stmt.setObject(
                                        matlabDataCols + 1,
                                        matlabCellData[matlabDataRows][matlabDataCols],
                                        thesqldatatypes[matlabDataCols]);
                            }
                        }
                        }
                    }
				}
				stmt.addBatch();
			}

			// Cleared before execution, so a failing executeBatch returns [0, 0, -1] rather than a
			// cell position.
			cellOut[0] = 0;
			cellOut[1] = 0;

			stmt.executeBatch();

			return cellOut;

		} catch (Exception e) {

			errMessage = e.getMessage();

			cellOut[2] = -1;

			return cellOut;
		}
	}

	/**
	 * Returns an empty string until a write has failed.
	 */
	public String returnException() {
		return this.errMessage;
	}
}
