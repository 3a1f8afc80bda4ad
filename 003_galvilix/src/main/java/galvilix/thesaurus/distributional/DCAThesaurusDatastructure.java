package galvilix.thesaurus.distributional;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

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

	private DCA_Client client;

	public DCAThesaurusDatastructure(String dcaConfigurationFile, String dbTablesFile) {
		this.dcaConfigurationFile = dcaConfigurationFile;
		Properties tables = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(dbTablesFile), StandardCharsets.UTF_8)) {
			tables.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + dbTablesFile, e);
		}
		keyValuesTable = DatabaseThesaurusDatastructure.required(tables, "keyValuesTable", dbTablesFile);
		expansionsTable = DatabaseThesaurusDatastructure.required(tables, "expansionsTable", dbTablesFile);
	}

	@Override
	public void connect() {
		try {
			client = new DCA_Client(dcaConfigurationFile);
		} catch (IOException e) {
			throw new IllegalStateException("cannot reach the cluster of " + dcaConfigurationFile, e);
		}
	}

	private ContentValue_Table lookup(String table, String key) {
		return (ContentValue_Table) client.getContentValue(table, key, ContentValue.VALTYPE.TABLE);
	}

	/** The max best-scored entries of key in table, each made by entry; ties in entry order. */
	private <T> List<T> top(String table, String key, int max, BiFunction<String, Double, T> entry) {
		ContentValue_Table cv = lookup(table, key);
		List<T> result = new ArrayList<T>();
		cv.keySet().stream().sorted(Comparator.comparing(cv::get, Comparator.<Double>reverseOrder())
				.thenComparing(Comparator.naturalOrder())).limit(max)
				.forEach(e -> result.add(entry.apply(e, cv.get(e))));
		return result;
	}

	@Override
	public List<Order1> getKeyValuesScores(String key, int max) {
		return top(keyValuesTable, key, max, Order1::new);
	}

	@Override
	public Double getKeyValuesScore(String key, String value) {
		Double score = lookup(keyValuesTable, key).get(value);
		return score == null ? 0.0 : score;
	}

	@Override
	public List<Order2> getExpansions(String key, int max) {
		return top(expansionsTable, key, max, Order2::new);
	}
}
