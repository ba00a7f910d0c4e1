package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The outcome of one statement run by sqlScriptRunner.executeScript: its text, the Statement it
 * ran on, and either its ResultSet (queries only) or the error message of its failure.
 */
public class sqlOutput implements AutoConvertStringToMatlabChar {

	private String query = "";
	private Statement stmt = null;
	private ResultSet result = null;
	private String errorMessage = "";

	public String getQuery() {
		return query;
	}

	public void setQuery(String sql) {
		query = sql;
	}

	public Statement getStmt() {
		return stmt;
	}

	public void setStmt(Statement statement) {
		stmt = statement;
	}

	public ResultSet getResult() {
		return result;
	}

	public void setResult(ResultSet resultSet) {
		result = resultSet;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String message) {
		errorMessage = message;
	}
}
