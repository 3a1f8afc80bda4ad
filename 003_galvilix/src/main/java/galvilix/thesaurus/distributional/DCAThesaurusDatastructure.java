/*
 * Answers thesaurus lookups from two tables of a DCA cluster. The constructor only reads and
 * checks the table names; connect creates the client, and it must run before any lookup, because
 * until then client is null and lookups throw NullPointerException. Every lookup fetches the key's
 * whole entry table from the cluster; the top-N queries then order and cut it locally so that they
 * return what the database-backed store's SQL returns.
 */
package galvilix.thesaurus.distributional;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.SecondPairComparator;
import com.ibm.sai.dca.client.DCA_Client;
import com.ibm.sai.dca.common.ContentValue;
import com.ibm.sai.dca.common.ContentValue_Table;

/**
 * The thesaurus served by a DCA cluster. The cluster configuration file is the DCA client's; the
 * tables file (Java properties) names the cluster's tables to ask: keyValuesTable (a key's values)
 * and expansionsTable (a key's expansions).
 */
public class DCAThesaurusDatastructure implements IThesaurusDatastructure<String, String> {
	private final String dcaConfigurationFile;
	private final String keyValuesTable;
	private final String expansionsTable;

	/**
	 * Null until connect is called.
	 */
	private DCA_Client client;

	public DCAThesaurusDatastructure(String dcaConfigurationFile, String dbTablesFile) {
		this.dcaConfigurationFile = dcaConfigurationFile;
		Properties tables = new Properties();
		// Read through a UTF-8 reader instead of Properties.load(InputStream), which would decode
		// as ISO-8859-1.
		try (Reader in = new InputStreamReader(new FileInputStream(dbTablesFile), StandardCharsets.UTF_8)) {
			tables.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + dbTablesFile, e);
		}
		// A missing or blank name throws IllegalArgumentException naming the file; names are
		// trimmed.
		keyValuesTable = DatabaseThesaurusDatastructure.required(tables, "keyValuesTable", dbTablesFile);
		expansionsTable = DatabaseThesaurusDatastructure.required(tables, "expansionsTable", dbTablesFile);
	}

	@Override
	public void connect() {
		try {
			// The IOException is wrapped in an unchecked exception because the interface's connect
			// declares none.
			client = new DCA_Client(dcaConfigurationFile);
		} catch (IOException e) {
			throw new IllegalStateException("cannot reach the cluster of " + dcaConfigurationFile, e);
		}
	}

	private ContentValue_Table lookup(String table, String key) {
		// The cast holds because TABLE is the kind of value asked for.
		return (ContentValue_Table) client.getContentValue(table, key, ContentValue.VALTYPE.TABLE);
	}

	/** The max best-scored entries of key in table with their scores; ties in entry order. */
	private List<Pair<String, Double>> top(String table, String key, int max) {
		ContentValue_Table cv = lookup(table, key);
		List<Pair<String, Double>> scored = new ArrayList<Pair<String, Double>>();
		// Entry names are sorted first so the stable reverse sort by score leaves ties in entry
		// order, as SQL's ORDER BY score DESC, entry would: {b=0.3, a=0.3, c=0.5} gives c, a, b.
		for (String entry : new TreeSet<String>(cv.keySet()))
			scored.add(Pair.make(entry, cv.get(entry)));
		SecondPairComparator.sortR(scored);
		// A view of the sorted list: a max above the size returns everything, 0 returns nothing,
		// and a negative max throws.
		return scored.subList(0, Math.min(max, scored.size()));
	}

	@Override
	public List<Order1> getKeyValuesScores(String key, int max) {
		return Order1.of(top(keyValuesTable, key, max));
	}

	@Override
	public Double getKeyValuesScore(String key, String value) {
		Double score = lookup(keyValuesTable, key).get(value);
		// A value missing from the key's table scores 0.0.
		return score == null ? 0.0 : score;
	}

	@Override
	public List<Order2> getExpansions(String key, int max) {
		return Order2.of(top(expansionsTable, key, max));
	}
}
