/*
 * Answers thesaurus lookups with SQL over one JDBC connection. The constructor reads and checks
 * the configuration, connect opens the connection, and every lookup prepares a statement, binds
 * the key (and the value or the row limit) and turns rows into entries. Table names come from
 * configuration and are joined into the SQL text, since a placeholder cannot name a table; keys
 * and values are always bound as parameters. SQLExceptions are rethrown unchecked as
 * IllegalStateException.
 */
package galvilix.thesaurus.distributional;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.ibm.bluej.commonutil.Pair;

/**
 * The thesaurus in a database, answered over JDBC. The configuration file (Java properties) names
 * the connection (url, user, password) and the two tables (keyValuesTable: a key's values;
 * expansionsTable: a key's expansions). Both tables have the columns term, entry and score, as in
 * the schema galvilix/thesaurus/distributional/thesaurus-schema.sql.
 */
public class DatabaseThesaurusDatastructure implements IThesaurusDatastructure<String, String> {
	private final String url;
	private final String user;
	private final String password;
	private final String keyValuesTable;
	private final String expansionsTable;

	/**
	 * Null until connect is called; a lookup before then throws NullPointerException.
	 */
	private Connection connection;

	public DatabaseThesaurusDatastructure(String dbConfigurationFile) {
		Properties config = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(dbConfigurationFile), StandardCharsets.UTF_8)) {
			config.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + dbConfigurationFile, e);
		}
		url = required(config, "url", dbConfigurationFile);
		// User and password may be left out and then default to empty strings.
		user = config.getProperty("user", "");
		password = config.getProperty("password", "");
		keyValuesTable = required(config, "keyValuesTable", dbConfigurationFile);
		expansionsTable = required(config, "expansionsTable", dbConfigurationFile);
	}

	/**
	 * Also used by DCAThesaurusDatastructure; a value of "  kv " comes back as "kv", and a missing
	 * or all-blank one throws with the file and property named.
	 */
	static String required(Properties config, String name, String file) {
		String value = config.getProperty(name);
		if (value == null || value.trim().isEmpty())
			throw new IllegalArgumentException(file + " names no " + name);
		return value.trim();
	}

	@Override
	public void connect() {
		try {
			// DriverManager chooses the JDBC driver that accepts this URL.
			connection = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot connect to " + url, e);
		}
	}

	@Override
	public List<Order1> getKeyValuesScores(String key, int max) {
		return Order1.of(top(keyValuesTable, key, max));
	}

	@Override
	public Double getKeyValuesScore(String key, String value) {
		// Only the first matching row is read; no row gives 0.0, as the interface promises.
		String sql = "SELECT score FROM " + keyValuesTable + " WHERE term = ? AND entry = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, key);
			ps.setString(2, value);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getDouble(1) : 0.0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<Order2> getExpansions(String key, int max) {
		return Order2.of(top(expansionsTable, key, max));
	}

	/** The max best-scored entries of key in table with their scores; ties in entry order. */
	private List<Pair<String, Double>> top(String table, String key, int max) {
		List<Pair<String, Double>> result = new ArrayList<Pair<String, Double>>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT entry, score FROM " + table
				+ " WHERE term = ? ORDER BY score DESC, entry FETCH FIRST ? ROWS ONLY")) {
			ps.setString(1, key);
			ps.setInt(2, max);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.add(Pair.make(rs.getString(1), rs.getDouble(2)));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
