/*
 * Runs an SQL script against a JDBC connection and prints each statement's rows or error. When a
 * display exists, it then builds one check-box tree per table from the connection's metadata and
 * shows the trees in a window, printing what each click posts. main drives every step in order:
 * the ping, the script run through sqlScriptRunner, and printRows with column for each result. It
 * then calls tableTrees while the connection is still open and showBrowser on the Swing event
 * thread. printCallback reads the posted click data by reflection through get.
 */
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.toolbox.database.DatabaseResultset;
import com.mathworks.toolbox.database.DatabaseResultsetMetaData;
import com.mathworks.toolbox.database.sqlExec;
import com.mathworks.toolbox.database.sqlOutput;
import com.mathworks.toolbox.database.sqlScriptRunner;
import com.mathworks.toolbox.database.gui.DatabaseBrowserPanel;
import com.mathworks.toolbox.database.gui.DatabaseBrowserTree;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * Does the host program's part: opens a connection, pings it, runs an SQL script and prints its
 * results, then shows the connection's tables in a DatabaseBrowserPanel and prints what a click
 * in a tree posts.
 *
 * Arguments: [JDBC URL] script.sql; the URL defaults to an in-memory H2 database.
 */
public class DatabaseExample
{
    public static void main (String[] args) throws Exception
    {
        if (args.length == 0)
        {
            System.out.println ("Usage: DatabaseExample [jdbc-url] script.sql");
            return;
        }
        // One argument is the script path alone, and the in-memory H2 URL is used. With two or
        // more, the first is the URL and the last is the script, so any arguments in between are
        // ignored.
        String url = args.length > 1 ? args [0] : "jdbc:h2:mem:example";
        Connection conn = DriverManager.getConnection (url);

        System.out.println (new sqlExec (conn).connectionPing (conn));

        sqlScriptRunner runner = new sqlScriptRunner (conn, args [args.length - 1]);
        // Element 0 is cast to Boolean as the success flag and element 1 holds the message. A
        // failure does not stop the loop below, which prints whatever outputs the runner holds.
        Vector status = runner.executeScript();
        if (!((Boolean) status.elementAt (0)))
        {
            System.out.println ("Script failed: " + status.elementAt (1));
        }
        for (sqlOutput out : runner.getSqlOut())
        {
            System.out.println ();
            System.out.println ("SQL> " + out.getQuery());
            // An empty message counts as success, matching sqlOutput's default of the empty
            // string. A statement with neither an error nor a result, such as an insert, prints
            // only its text.
            if (out.getErrorMessage() != null && !out.getErrorMessage().isEmpty())
            {
                System.out.println ("Error: " + out.getErrorMessage());
            }
            else if (out.getResult() != null)
            {
                // The output's own Statement goes in with its ResultSet, so DatabaseResultset
                // reads the rows this script statement produced.
                printRows (new DatabaseResultset (out.getStmt(), out.getResult()));
            }
        }

        // Without a display no Swing window can be made, so the connection is closed and the
        // program ends after the text output.
        if (GraphicsEnvironment.isHeadless())
        {
            System.out.println ("No display: the table browser is not shown.");
            conn.close();
            return;
        }
        // tableTrees reads the connection's metadata, so it must run before the close; the lambda
        // then captures only the finished trees.
        DatabaseBrowserTree[] trees = tableTrees (conn);
        conn.close();
        // The browser is built and shown on the event dispatch thread, not on the main thread.
        SwingUtilities.invokeLater (() -> showBrowser (trees));
    }

    private static void printRows (DatabaseResultset data)
    {
        // readData(0) fetches every row, as the tests show. A negative count means the fetch
        // failed, so the stored message is printed instead of any columns.
        if (data.readData (0) < 0)
        {
            System.out.println ("Fetch failed: " + data.getErrorFetchingResultset());
            return;
        }
        DatabaseResultsetMetaData metaData = data.getResultsetMetaData();
        String[] names = data.getSelectedColumnNames();
        Object[] columns = new Object [names.length];
        // For each column this holds the 1-based numbers of the rows that were NULL. The typed
        // lists only hold placeholders such as Integer.MIN_VALUE or NaN for those rows.
        double[][] nullRows = new double [names.length][];
        // Metadata and the list getters count columns from 1, while the arrays and getNullRows
        // count from 0, hence col - 1.
        for (int col = 1; col <= names.length; col++)
        {
            columns [col - 1] = column (data, metaData, col);
            nullRows [col - 1] = data.getNullRows (col - 1);
        }

        System.out.println (String.join (" | ", names));
        // Array.getLength works on primitive and object arrays alike, so the first column's length
        // gives the row count whatever its type.
        for (int row = 0; row < Array.getLength (columns [0]); row++)
        {
            String[] cells = new String [names.length];
            // binarySearch only finds values in a list sorted ascending. Row index 5 looks up 6,
            // so the sixth row of the test table prints NULL rather than its placeholder.
            for (int col = 0; col < names.length; col++)
            {
                // Null rows are counted from 1
                cells [col] = Arrays.binarySearch (nullRows [col], row + 1) >= 0 ? "NULL" : String.valueOf (Array.get (columns [col], row));
            }
            System.out.println (String.join (" | ", cells));
        }
    }

    /**
     * Reads a column with the getter that matches the list readData chose for its type.
     */
    private static Object column (DatabaseResultset data, DatabaseResultsetMetaData metaData, int col)
    {
        // An unsigned integer column can exceed its signed Java type's range, so such columns are
        // read through the double list instead.
        boolean signed = metaData.isSigned (col);
        // getSelectedColumnTypes can be overridden by a caller, so the switch follows that list
        // rather than the driver's own metadata.
        switch (data.getSelectedColumnTypes() [col - 1])
        {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
                return data.getDoubleDataList (col);
            case Types.BIT:
            case Types.BOOLEAN:
                return data.getBooleanDataList (col);
            case Types.TINYINT:
                return signed ? data.getByteDataList (col) : data.getDoubleDataList (col);
            case Types.SMALLINT:
                return signed ? data.getShortDataList (col) : data.getDoubleDataList (col);
            case Types.INTEGER:
                return signed ? data.getIntDataList (col) : data.getDoubleDataList (col);
            case Types.BIGINT:
                return signed ? data.getLongDataList (col) : data.getDoubleDataList (col);
            case Types.FLOAT:
            case Types.REAL:
                return data.getFloatDataList (col);
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.ROWID:
            case 1003:
                return data.getStringDataList (col);
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return data.getDateTimeDataList (col);
            // Any type not listed above is read as a list of objects.
            default:
                return data.getObjectDataList (col);
        }
    }

    /**
     * One tree per table of the connection's schema: the table name at the root and its column
     * names below.
     */
    private static DatabaseBrowserTree[] tableTrees (Connection conn) throws Exception
    {
        List<DatabaseBrowserTree> trees = new ArrayList<DatabaseBrowserTree>();
        DatabaseMetaData dmd = conn.getMetaData();
        // Only the connection's current catalog and schema are searched. Both type names are
        // given, so either spelling a driver uses for ordinary tables matches.
        ResultSet tables = dmd.getTables (conn.getCatalog(), conn.getSchema(), "%", new String[] {"TABLE", "BASE TABLE"});
        while (tables.next())
        {
            DefaultCheckBoxNode root = new DefaultCheckBoxNode (tables.getString ("TABLE_NAME"));
            // Columns are looked up with the table row's own catalog and schema and with the name
            // held by the root node.
            ResultSet columns = dmd.getColumns (tables.getString ("TABLE_CAT"), tables.getString ("TABLE_SCHEM"), root.toString(), "%");
            while (columns.next())
            {
                root.add (new DefaultCheckBoxNode (columns.getString ("COLUMN_NAME")));
            }
            DatabaseBrowserTree tree = new DatabaseBrowserTree (new DefaultTreeModel (root));
            // Every tree gets the same handler, which tells the trees apart by the source tree in
            // the posted data.
            tree.getCallback().setHandler (DatabaseExample::printCallback);
            trees.add (tree);
        }
        return trees.toArray (new DatabaseBrowserTree [trees.size()]);
    }

    private static void showBrowser (DatabaseBrowserTree[] trees)
    {
        DatabaseBrowserPanel panel = new DatabaseBrowserPanel();
        panel.addTrees (trees);
        JFrame frame = new JFrame ("Database browser");
        // DISPOSE_ON_CLOSE frees just this window instead of ending the JVM.
        frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
        frame.add (panel);
        frame.setSize (320, 400);
        frame.setVisible (true);
    }

    /**
     * The callback's data is a class private to DatabaseBrowserTree; the host reads it through
     * its public getters, as here.
     */
    private static void printCallback (Object[] args)
    {
        // Any failure in the reflective reads or casts is printed here rather than thrown back
        // into the tree's event handling.
        try
        {
            // The handler receives its data as the first element of the argument array, as the
            // panel test also expects.
            Object data = args [0];
            DatabaseBrowserTree source = (DatabaseBrowserTree) get (data, "getSource");
            Object[] nodes = (Object[]) get (data, "getNodes");
            Object[] states = (Object[]) get (data, "getStates");
            // The source tree's root is the table node, so the line starts with the name of the
            // table clicked.
            StringBuilder line = new StringBuilder ("Callback from " + source.getModel().getRoot() + ":");
            // nodes and states are read as parallel arrays, state i belonging to node i.
            for (int i = 0; i < nodes.length; i++)
            {
                line.append (" " + nodes [i] + "=" + states [i]);
            }
            System.out.println (line);
        }
        catch (Exception e)
        {
            System.out.println ("Callback unreadable: " + e);
        }
    }

    private static Object get (Object data, String getter) throws Exception
    {
        Method method = data.getClass().getMethod (getter);
        // getMethod finds the public getter, but invoking it from another package is refused while
        // its class is not public. setAccessible lifts that check.
        method.setAccessible (true);
        return method.invoke (data);
    }
}
