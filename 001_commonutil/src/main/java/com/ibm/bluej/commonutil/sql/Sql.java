/*
 * Runs SQL against named JDBC connections through static calls, and keeps a cache of prepared
 * statements for each connection, keyed by the statement text as given. Every public statement
 * call resolves its text on the default connection through getCachedStatement; the default is the
 * first connection registered with newConnection. The call then binds its arguments by Java type
 * in doBinds and bindIn, and either executes an update or hands the statement to a SqlReader. Each
 * CachedStatement's inUse counts the callers holding it: update paths release it in a finally
 * block, readers release it on close, and addCache evicts only idle entries, lowest rank first.
 * SQLExceptions from these calls surface as Error.
 */
package com.ibm.bluej.commonutil.sql;

import com.ibm.bluej.commonutil.FunVT;
import com.ibm.bluej.commonutil.MutableDouble;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Sql {
	/**
	 * For every row, column 1 becomes the key and column 2 the value, each converted by
	 * getByClass; a repeated key keeps the later row's value. The loop ends when next returns
	 * false, which has already closed the reader and released its statement.
	 */
	public static void loadMap(Map map, Class key, Class value, String selectStmt, Object... binds) {
		SqlReader rec = selectReader(selectStmt, binds);
		while (rec.next()) {
			map.put(rec.getByClass(key, 1), rec.getByClass(value, 2));
		}
	}

	/**
	 * Builds a two-level map from three columns. Column 1 picks the inner map, which mapMaker
	 * creates the first time that key appears, and columns 2 and 3 become its key and value. For
	 * rows (a, x, 1) and (a, y, 2) the result is {a={x=1, y=2}}.
	 */
	public static void loadDoubleMap(Map map, Class key1, Class key2, Class value, FunVT<? extends Map> mapMaker,
			String selectStmt, Object... binds) {
		SqlReader rec = selectReader(selectStmt, binds);
		while (rec.next()) {
			Object k1 = rec.getByClass(key1, 1);
			Map m = (Map) map.get(k1);
			if (m == null) {
				m = mapMaker.f();
				map.put(k1, m);
			}
			m.put(rec.getByClass(key2, 2), rec.getByClass(value, 3));
		}
	}

	/**
	 * Expands an INSERT that has no placeholder into one with a VALUES clause holding one '?' per
	 * column, counting columns as the commas in the whole text plus one. For "insert into test
	 * (data)" there are no commas, which gives " VALUES (?)"; "insert into t (a, b)" has one
	 * comma, which gives " VALUES (?, ?)". The check uses an upper-cased copy, so case is ignored,
	 * but leading spaces make it fail and the text then passes unchanged.
	 */
	private static String transformSql(String stmt) {
		// count how many commas are in it.
		// and find index of the first question mark.
		String STMT = stmt.toUpperCase();
		if (STMT.startsWith("INSERT") && stmt.indexOf('?') == -1) {
			int commas = stmt.length() - stmt.replaceAll(",", "").length(); 
			stmt += " VALUES (?";
			for (int i = 0; i < commas; i++) {
				stmt += ", ?";
			}
			stmt += ")";
		}
		return stmt;
	}

	/**
	 * Signals that a single-row select returned no rows; because it is an Error, callers need no
	 * throws clause for it.
	 */
	public static class NoDataFound extends Error {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Returns a reader already moved onto the first row. On an empty result, next has already
	 * closed the reader, so the statement's in-use count is released before NoDataFound is thrown.
	 */
	private static SqlReader selectOne(String selectStmt, Object[] binds) {
		SqlReader rec = selectReader(selectStmt, binds);
		if (!rec.next()) {
			throw new NoDataFound();
		}
		return rec;
	}

	/**
	 * Reads column 1 of the first row only, then closes the reader itself, because unread rows
	 * would otherwise keep the statement counted as in use; the three methods below follow the
	 * same pattern.
	 */
	public static int selectInt(String selectStmt, Object... binds) {
		SqlReader rec = selectOne(selectStmt, binds);
		int result = rec.getInt(1);
		rec.close();
		return result;
	}

	public static double selectDouble(String selectStmt, Object... binds) {
		SqlReader rec = selectOne(selectStmt, binds);
		double result = rec.getDouble(1);
		rec.close();
		return result;
	}

	public static String selectString(String selectStmt, Object... binds) {
		SqlReader rec = selectOne(selectStmt, binds);
		String result = rec.getString(1);
		rec.close();
		return result;
	}

	/**
	 * The column is read as a blob and deserialized, so it suits values stored by bindIn's
	 * serialization branch.
	 */
	public static Object selectObject(String selectStmt, Object... binds) {
		SqlReader rec = selectOne(selectStmt, binds);
		Object result = rec.getObject(1);
		rec.close();
		return result;
	}

	/**
	 * Binding and executing both happen while the statement's lock is held, so another thread
	 * cannot rebind its parameters between the two steps. The returned reader owns the in-use
	 * count taken by getCachedStatement until it is closed or read to the end.
	 */
	public static SqlReader selectReader(String selectStmt, Object... binds) {
		try {
			// synchronized under the {@link PreparedStatement}
			CachedStatement cachedStatement = getCachedStatement(selectStmt);
			SqlReader rec;
			synchronized (cachedStatement.ps) {
				doBinds(cachedStatement.ps, binds);
				rec = new SqlReader(cachedStatement);
			}
			return rec;
		} catch (SQLException se) {
			throw new Error(se);
		}
	}

	/**
	 * Arguments bind to placeholders in order; for an INSERT without '?', they fill the
	 * placeholders transformSql generates, in column order.
	 */
	public static void insert(String insertStmt, Object... toInsert) {
		try {
			sqlUpdate(getCachedStatement(insertStmt), toInsert);
		} catch (SQLException se) {
			throw new Error(se);
		}
	}

	public static void update(String updateStmt, Object... binds) {
		try {
			sqlUpdate(getCachedStatement(updateStmt), binds);
		} catch (SQLException se) {
			throw new Error(se);
		}
	}

	public static void delete(String deleteStmt, Object... binds) {
		try {
			sqlUpdate(getCachedStatement(deleteStmt), binds);
		} catch (SQLException se) {
			throw new Error(se);
		}
	}

	/**
	 * The decrement sits in finally so that a failed bind or execution still releases the in-use
	 * count taken when the statement was fetched; otherwise addCache could never evict the entry.
	 */
	private static void sqlUpdate(CachedStatement cs, Object[] binds) throws SQLException {
		synchronized (cs.ps) {
			try {
				doBinds(cs.ps, binds);
				cs.ps.executeUpdate();
			} finally {
				cs.inUse--;
			}
		}
	}

	private static Logger log = Logger.getLogger(Sql.class.getName());
	/**
	 * Eviction begins once a connection's cache holds MAX_OPEN_STATEMENTS - 1 entries, so the
	 * default of 100 keeps the cache at 99 while an idle entry can be evicted; with none idle, the
	 * cache grows past that.
	 */
	public static int MAX_OPEN_STATEMENTS = 100;
	private static Connection DefaultConn = null;
	private static String DefaultName = null;
	/**
	 * Registered connections by name; conn_stmts holds each connection's statement cache, keyed by
	 * the untransformed statement text and locked on its own map.
	 */
	private static HashMap<String, Connection> connections = new HashMap<String, Connection>();
	private static HashMap<String, HashMap<String, CachedStatement>> conn_stmts = new HashMap<String, HashMap<String, CachedStatement>>();

	/**
	 * A null name closes only the default connection and leaves its map entries in place. A named
	 * close first closes the cached statements, then the connection, and drops both entries.
	 * Neither branch resets DefaultConn or DefaultName, and SQLExceptions are swallowed.
	 */
	public synchronized static void closeConnection(String name) {
		try {
			if (name == null) {
				DefaultConn.close();
			} else {
				Connection conn = connections.get(name);
				cleanCache(name);
				if (conn != null) {
					conn.close();
				}
				connections.remove(name);
				conn_stmts.remove(name);
			}
		} catch (SQLException se) {
		}
	}

	/**
	 * Prints the connection's database and driver details to standard output; an unknown name or
	 * any failure is logged as severe instead of being thrown.
	 */
	public synchronized static void connectionInfo(String name) {
		try {
			Connection conn = connections.get(name);
			if (conn == null) {
				throw new SQLException("No such connection: " + name);
			}
			DatabaseMetaData meta = conn.getMetaData();
			System.out.println("=============================================================");
			System.out.println("Database Product Name is ... " + meta.getDatabaseProductName());
			System.out.println("Database Product Version is " + meta.getDatabaseProductVersion());
			System.out.println("=============================================================");
			System.out.println("JDBC Driver Name is ........ " + meta.getDriverName());
			System.out.println("JDBC Driver Version is ..... " + meta.getDriverVersion());
			System.out.println("JDBC Driver Major Version is " + meta.getDriverMajorVersion());
			System.out.println("JDBC Driver Minor Version is " + meta.getDriverMinorVersion());
			System.out.println("=============================================================");
		} catch (SQLException jsse) {
			log.severe(jsse.getMessage());
		} catch (Throwable t) {
			log.severe(t.toString());
		}
	}

	/**
	 * True once any connection has been registered.
	 */
	public static boolean hasConnection() {
		return DefaultConn != null;
	}

	/**
	 * Registering a name that is already present does nothing and keeps the earlier connection.
	 * The first connection registered becomes the default that every static statement call uses.
	 */
	public synchronized static void newConnection(String name, Connection connection) throws SQLException {
		if (name == null) {
			throw new IllegalArgumentException("You must supply a name for your database connection");
		}
		if (connections.get(name) != null) {
			return;
		}
		connections.put(name, connection);
		conn_stmts.put(name, new HashMap<String, CachedStatement>());
		if (DefaultConn == null) {
			DefaultName = name;
			DefaultConn = connection;
		}
	}

	/**
	 * All public statement methods come through here, so they run on the default connection.
	 */
	private static CachedStatement getCachedStatement(String stmt) throws SQLException {
		if (!hasConnection()) {
			throw new SQLException("Tried to execute a sql statement without a connection to the database");
		}
		return getCachedStatement(DefaultName, stmt);
	}

	/**
	 * On a hit, inUse and used are raised under the cache's lock and the shared entry is returned.
	 * On a miss, the transformed text is prepared outside the lock, so preparing does not hold up
	 * other threads using this cache, and addCache takes the new statement and starts its inUse at
	 * 1.
	 */
	private static CachedStatement getCachedStatement(String name, String stmt) throws SQLException {
		Connection conn = connections.get(name);
		if (conn == null) {
			throw new SQLException("No such connection: " + name);
		}
		PreparedStatement ps = null;
		HashMap<String, CachedStatement> stmts = conn_stmts.get(name);
		CachedStatement cachedStmt = null;
		synchronized (stmts) {
			cachedStmt = stmts.get(stmt);
			if (cachedStmt != null) {
				cachedStmt.inUse++;
				ps = cachedStmt.ps;
				cachedStmt.used++;
			}
		}
		// Two threads missing on the same text may both prepare it; the later addCache then uses
		// the earlier entry and closes its own statement.
		if (cachedStmt == null) {
			ps = conn.prepareStatement(transformSql(stmt));
			cachedStmt = addCache(stmts, stmt, ps);
		}
		return cachedStmt;
	}

	/**
	 * Chooses the JDBC setter by the value's exact class, so subclasses fall through to
	 * serialization. Passing a Class instead of a value binds SQL NULL of the matching type:
	 * String.class gives a NULL VARCHAR, and any unlisted class gives a NULL BLOB. A null argument
	 * cannot be bound, because getClass on it throws NullPointerException.
	 */
	protected static void bindIn(PreparedStatement ps, Object o, int pos) throws SQLException {
		Class c = o.getClass();
		if (c == Class.class) {
			c = (Class) o;
			int sqlType = 0;
			if (c == String.class) {
				sqlType = Types.VARCHAR;
			} else if (c == Integer.class) {
				sqlType = Types.INTEGER;
			} else if (c == Long.class) {
				sqlType = Types.BIGINT;
			} else if (c == Double.class) {
				sqlType = Types.DOUBLE;
			} else if (c == Boolean.class) {
				sqlType = Types.BOOLEAN;
			} else if (c == Date.class) {
				sqlType = Types.DATE;
			} else {
				sqlType = Types.BLOB;
			}
			ps.setNull(pos, sqlType);
		} else if (c == String.class) {
			ps.setString(pos, (String) o);
		} else if (c == Integer.class) {
			ps.setInt(pos, (Integer) o);
		} else if (c == Long.class) {
			ps.setLong(pos, (Long) o);
		} else if (c == Double.class) {
			ps.setDouble(pos, (Double) o);
		} else if (c == Boolean.class) {
			ps.setBoolean(pos, (Boolean) o);
		} else if (c == Date.class) {
			ps.setDate(pos, (Date) o);
		} else if (c == byte[].class) {
			// Byte arrays go in as a binary stream of their full length.
			byte[] bytes = (byte[]) o;
			ps.setBinaryStream(pos, new ByteArrayInputStream(bytes), bytes.length);
		} else if (c == MutableDouble.class) {
			ps.setDouble(pos, ((MutableDouble) o).value);
		} else {
			// serialize o into byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(o);
				oos.flush();
				oos.close();
			} catch (Exception e) {
				throw new Error(e);
			}
			byte[] bytes = bos.toByteArray();
			ps.setBinaryStream(pos, new ByteArrayInputStream(bytes), bytes.length);
		}
	}

	/**
	 * JDBC parameter positions start at 1, hence i + 1. Parameters are not cleared first, so
	 * binding fewer values than there are placeholders leaves earlier values on the statement for
	 * the rest.
	 */
	private static void doBinds(PreparedStatement ps, Object[] binds) throws SQLException {
		for (int i = 0; i < binds.length; i++) {
			Object o = binds[i];
			bindIn(ps, o, i + 1);
		}
	}

	/**
	 * Closes every cached statement of the named connection and empties its cache; an unknown name
	 * returns without effect.
	 */
	public static void cleanCache(String name) throws SQLException {
		HashMap<String, CachedStatement> stmts = conn_stmts.get(name);
		if (stmts == null)
			return;
		synchronized (stmts) {
			for (CachedStatement stmt : stmts.values()) {
				stmt.ps.close();
			}
			stmts.clear();
		}
	}

	/**
	 * Adds a freshly prepared statement with used and inUse both at 1. If another thread has
	 * already cached the same text, that entry is returned with its counts raised and the new
	 * statement is closed. When the cache is at its limit, the idle entry (inUse 0) with the
	 * lowest rank is evicted first.
	 */
	private static CachedStatement addCache(HashMap<String, CachedStatement> stmts, String stmt, PreparedStatement toCache) {
		long sysdate = new java.util.Date().getTime();
		CachedStatement cachedStmt = new CachedStatement(toCache, sysdate, 1);
		PreparedStatement closeme = null;
		String toRemoveKey = null;
		synchronized (stmts) {
			CachedStatement cached = stmts.get(stmt);
			if (cached != null) {
				// Another thread cached the same text meanwhile: its statement serves, this one is
				// closed.
				cached.inUse++;
				cached.used++;
				closeme = toCache;
				cachedStmt = cached;
			} else if (stmts.size() >= MAX_OPEN_STATEMENTS - 1) {
				String tempKey = null;
				double tempRank = 0;
				CachedStatement tempCachedS = null;
				// An entry is evicted only if its rank is strictly below this starting bar, so
				// entries created in the current millisecond, which rank exactly HIGH_RANK, are
				// never chosen.
				double toRemoveRank = CachedStatement.HIGH_RANK;
				for (Map.Entry<String, CachedStatement> entry : stmts.entrySet()) {
					tempKey = entry.getKey();
					tempCachedS = entry.getValue();
					// An entry used 10 times in 5000 ms ranks 2.0, and one used 3 times in 6000 ms
					// ranks 0.5, so the second is evicted if it is idle.
					tempRank = tempCachedS.rank(sysdate);
					if (tempCachedS.inUse > 0) {
						continue;
					}
					if (tempRank < toRemoveRank) {
						toRemoveKey = tempKey;
						toRemoveRank = tempRank;
					}
				}
				// If every entry is in use, nothing is evicted and the new entry still goes in,
				// which grows the cache past the limit.
				if (toRemoveKey != null) {
					closeme = stmts.get(toRemoveKey).ps;
					stmts.remove(toRemoveKey);
				}
			}
			// Skipped when an existing entry was reused, since it is already in the map.
			if (cached == null) {
				stmts.put(stmt, cachedStmt);
			}
		}
		// The evicted or unneeded statement is closed outside the cache lock, and a failure to close
		// it is ignored.
		try {
			if (closeme != null) {
				closeme.close();
			}
		} catch (SQLException se) {
		}
		return cachedStmt;
	}

}
