/*
 * Tests the static Sql helpers against an in-memory H2 database reached through a recording proxy.
 * It covers binding values, nulls and objects, the single-value selects, loading rows into maps,
 * and the cache of prepared statements. The proxy is registered under "example" before any test,
 * and every prepareStatement call it sees is appended to prepared. That lets the cache tests tell
 * which statements were prepared again and which were reused.
 */
package com.ibm.bluej.commonutil.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.bluej.commonutil.FunVT;
import com.ibm.bluej.commonutil.Pair;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlTest {
	/**
	 * SQL text of each prepareStatement that passes through the proxy, in call order; the cache
	 * tests clear it just before the steps they check.
	 */
	static final List<String> prepared = new ArrayList<String>();

	/** Registers, before Example can, a connection to Example's database that records what it prepares. */
	@BeforeClass
	public static void connect() throws Exception {
		// An H2 in-memory database lasts while a connection to it stays open, so this connection
		// keeps the tables alive across the tests.
		final Connection h2 = DriverManager.getConnection("jdbc:h2:mem:example");
		Sql.newConnection("example", (Connection) Proxy.newProxyInstance(SqlTest.class.getClassLoader(),
				new Class[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						// Only prepareStatement is recorded; every method, that one included, is
						// forwarded to the H2 connection.
						if (m.getName().equals("prepareStatement"))
							prepared.add((String) args[0]);
						try {
							return m.invoke(h2, args);
						} catch (InvocationTargetException e) {
							// Unwrapping the InvocationTargetException hands callers the driver's
							// own exception rather than the reflection wrapper.
							throw e.getCause();
						}
					}
				}));
	}

	@Test
	public void exampleMakesItsTableAndPrintsWhatItInserted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Example.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("lala", buf.toString().trim());
	}

	@Test
	public void callsBindValuesNullsAndObjects() {
		Sql.update("create table kv (k varchar(20), n int, d double, o blob)");
		// A Pair stored in the blob column comes back equal from selectObject below.
		Sql.insert("insert into kv (k, n, d, o)", "a", 1, 1.5, Pair.make("p", 2));
		// A Class argument binds SQL null for that column; three rows pass Pair.class for o, hence
		// the count of 3, and the n = 3 row also has a null k.
		Sql.insert("insert into kv (k, n, d, o)", "a", 2, 2.5, Pair.class);
		Sql.insert("insert into kv (k, n, d, o)", "b", 1, 0.5, Pair.class);
		Sql.insert("insert into kv (k, n, d, o)", String.class, 3, 3.5, Pair.class);
		assertEquals(Pair.make("p", 2), Sql.selectObject("select o from kv where n = ? and k = ?", 1, "a"));
		assertNull(Sql.selectString("select k from kv where n = ?", 3));
		assertEquals(3, Sql.selectInt("select count(*) from kv where o is null"));
		assertEquals(2.5, Sql.selectDouble("select d from kv where n = ? and k = ?", 2, "a"), 0);

		Map<String, Map<Integer, Double>> byKey = new TreeMap<String, Map<Integer, Double>>();
		// Rows are grouped by k into inner maps made by the factory, each keyed by n with d as the
		// value; the null-keyed row is filtered out in the SQL.
		Sql.loadDoubleMap(byKey, String.class, Integer.class, Double.class, new FunVT<Map>() {
			public Map f() {
				return new TreeMap();
			}
		}, "select k, n, d from kv where k is not null");
		assertEquals("{a={1=1.5, 2=2.5}, b={1=0.5}}", byKey.toString());

		// Both "a" rows take d = 9.0 and the "b" row goes, leaving n = 1 and 2 at 9.0 and the
		// null-keyed n = 3 at 3.5.
		Sql.update("update kv set d = ? where k = ?", 9.0, "a");
		Sql.delete("delete from kv where k = ?", "b");
		Map<Integer, Double> byN = new HashMap<Integer, Double>();
		Sql.loadMap(byN, Integer.class, Double.class, "select n, d from kv");
		assertEquals("{1=9.0, 2=9.0, 3=3.5}", byN.toString());
	}

	@Test(expected = Sql.NoDataFound.class)
	public void singleRowSelectOfNothingThrows() {
		// No row matches, so the single-value select throws NoDataFound rather than returning a
		// default.
		Sql.selectInt("select 1 from dual where 1 = ?", 2);
	}

	@Test
	public void cacheEvictsTheLeastUsedIdleStatementPastTheLimit() throws Exception {
		Sql.update("create table ev (x int)");
		// Emptying this connection's statement cache makes the prepare counts below start from
		// nothing.
		Sql.cleanCache("example");
		int max = Sql.MAX_OPEN_STATEMENTS;
		// Lowered so a third distinct statement forces an eviction; restored in finally because
		// the limit is static and shared by every test.
		Sql.MAX_OPEN_STATEMENTS = 3;
		try {
			Sql.selectInt("select count(*) from ev");
			Sql.insert("insert into ev values (?)", 1);
			// The sleeps space the uses apart, so the insert has been idle for a while before the
			// later statements arrive.
			Thread.sleep(20);
			Sql.selectInt("select count(*) from ev");
			Thread.sleep(20);
			prepared.clear();
			// The third statement pushes out the insert, used once and idle, not the count used twice.
			Sql.selectInt("select max(x) from ev");
			Sql.selectInt("select count(*) from ev");
			Sql.insert("insert into ev values (?)", 2);
			// Only the new max(x) and the evicted insert are prepared again; the count query is
			// still cached.
			assertEquals(Arrays.asList("select max(x) from ev", "insert into ev values (?)"), prepared);
		} finally {
			Sql.MAX_OPEN_STATEMENTS = max;
		}
	}

	@Test
	public void aFailedUpdateLeavesItsStatementEvictable() throws Exception {
		Sql.update("create table fu (x int)");
		Sql.cleanCache("example");
		int max = Sql.MAX_OPEN_STATEMENTS;
		Sql.MAX_OPEN_STATEMENTS = 3;
		try {
			try {
				// The string cannot be stored in the int column, so the insert throws an Error;
				// its statement must still be free for eviction afterwards.
				Sql.insert("insert into fu values (?)", "not a number");
				fail();
			} catch (Error e) {
				// expected
			}
			Thread.sleep(20);
			Sql.selectInt("select count(*) from fu");
			Thread.sleep(20);
			prepared.clear();
			// the failed insert, idle and least used, makes room
			Sql.selectInt("select max(x) from fu");
			Sql.insert("insert into fu values (?)", 1);
			// The count stays cached while the insert is prepared again, which shows the failed
			// insert was the statement pushed out.
			assertEquals(Arrays.asList("select max(x) from fu", "insert into fu values (?)"), prepared);
		} finally {
			Sql.MAX_OPEN_STATEMENTS = max;
		}
	}
}
