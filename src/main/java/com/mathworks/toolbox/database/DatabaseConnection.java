package com.mathworks.toolbox.database;

/**
 * Base class of sqlExec. It holds no members of its own.
 */
public class DatabaseConnection {
}
