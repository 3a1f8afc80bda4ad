/*
 * Adapts a distributional thesaurus to the DistSimProb interface; the constructor chosen decides
 * whether it is backed by a database or by a DCA content store, and either way it connects before
 * any lookup. Context weighting reduces the thesaurus score for a key and feature to a flat weight
 * or zero. Substitutes come back trimmed and normalized. Time spent inside thesaurus lookups by
 * both scoring methods adds up in one counter.
 */
package galvilix.example.test;

import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;
import com.ibm.sai.dca.common.ContentValue_Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galvilix.thesaurus.distributional.DCAThesaurusDatastructure;
import galvilix.thesaurus.distributional.DatabaseThesaurusDatastructure;
import galvilix.thesaurus.distributional.IThesaurusDatastructure;
import galvilix.thesaurus.distributional.Order1;
import galvilix.thesaurus.distributional.Order2;

public class IThesaurusDatastructureSimpleDistSimProb implements
		IThesaurusDatastructureContextualizationExample.DistSimProb {
	// セマンティック類似語を20単語取得する
	public static int MAX_SIM_TERMS = 20;
	// 文脈を20個取得する
	public static int MAX_CONTEXT_FEATURES = 20;
	/**
	 * Static and non-final, so changing it alters the weight returned by every instance.
	 */
	public static double ASSOCIATED_CONTEXT_WEIGHT = 0.5;

	/**
	 * Never reset, so it holds the total lookup time since construction.
	 */
	private long nanoTimeTaken = 0;

	public long getNanoTimeTaken() {
		return nanoTimeTaken;
	}

	// データ構造
	IThesaurusDatastructure<String, String> thesaurus;

	public IThesaurusDatastructureSimpleDistSimProb(String dbConfigurationFile) {

		// データベースにアクセスする
		thesaurus = new DatabaseThesaurusDatastructure(dbConfigurationFile);
		// データベースに接続
		thesaurus.connect();
	}

	public IThesaurusDatastructureSimpleDistSimProb(
			String dcaConfigurationFile, String dbTablesFile) {
		// コンテントValueDataベースにアクセスする
		thesaurus = new DCAThesaurusDatastructure(dcaConfigurationFile,
				dbTablesFile);

		// データベースに接続
		thesaurus.connect();

	}

	public static Map<String, Double> ContentValueTable2Map(ContentValue_Table cv) {
		Map<String, Double> result = new HashMap<String, Double>();
		Set<String> keys = cv.keySet();
		for (String key : keys) {
			// Each key is copied with the value cv.get gives it.
			result.put(key, cv.get(key));
		}
		return result;
	}

	private Map<String, MutableDouble> convertOrder1ToMap(List<Order1> features) {
		Map<String, MutableDouble> result = new HashMap<String, MutableDouble>();
		for (Order1 e : features) {
			// If two entries share a key, the later one overwrites the earlier.
			result.put(e.key, new MutableDouble(e.score));
		}
		return result;
	}

	private Map<String, MutableDouble> convertOrder2ToMap(List<Order2> expansions) {
		Map<String, MutableDouble> result = new HashMap<String, MutableDouble>();
		for (Order2 e : expansions) {
			result.put(e.key, new MutableDouble(e.score));
		}
		return result;
	}

	public static Map<String, MutableDouble> ContentValueTable2MutableMap(ContentValue_Table cv) {
		Map<String, MutableDouble> result = new HashMap<String, MutableDouble>();
		Set<String> keys = cv.keySet();
		for (String key : keys) {
			result.put(key, new MutableDouble(cv.get(key)));
		}
		return result;
	}


	public Map<String, MutableDouble> getAssociatedBims(String jo) {

		// Asks the thesaurus for at most MAX_CONTEXT_FEATURES scored features of jo.
		List<Order1> o1s = thesaurus.getKeyValuesScores(jo,
				MAX_CONTEXT_FEATURES);
		Map<String, MutableDouble> mm = convertOrder1ToMap(o1s);

		System.out.println("Features for " + jo + " " + mm);
		return mm;
	}

	//オーバーライト
	// 文脈特徴が関連していれば文脈の重みを返す
	@Override
	public double smoothedLogOddsRatio(String key, String bim) {

		long time = System.nanoTime();

		//スコア
		Double score = thesaurus.getKeyValuesScore(key, bim);

		// Only the lookup is timed; the printing and branching below are excluded.
		nanoTimeTaken += (System.nanoTime() - time);

		//スコアが0より大きい場合
		if (score > 0.0) {
			System.out.println("");
			return ASSOCIATED_CONTEXT_WEIGHT;
		} else {
			System.out.println("\tContextWeight: 0");
			return 0.0;
		}

	}
	//オーバーライト
	// セマンティック類似語と正規化したスコアを取得
	@Override
	public Map<String, Double> smoothedSubstitutionLogOddsRatio(String jo) {

		long time = System.nanoTime();

		List<Order2> list = thesaurus.getExpansions(jo, MAX_SIM_TERMS);

		nanoTimeTaken += (System.nanoTime() - time);

		Map<String, MutableDouble> results = convertOrder2ToMap(list);
		//セマンティック類似語の数をトリミングする
		MutableDoubleHashMap.trimToTopN(results, MAX_SIM_TERMS);
		MutableDoubleHashMap.normalizeOne(results);
		// The mutable scores are handed to toImmutable, and its result is what callers receive.
		return MutableDoubleHashMap.toImmutable(results);
	}

}
