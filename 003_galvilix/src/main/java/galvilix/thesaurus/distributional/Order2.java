package galvilix.thesaurus.distributional;

import java.util.ArrayList;
import java.util.List;

import com.ibm.bluej.commonutil.Pair;

/**
 * A second-order thesaurus entry: an expansion (similar key) of a key, with its score.
 */
public class Order2 {
	/**
	 * key holds the expansion (similar word), not the word it expands.
	 */
	public final String key;
	public final double score;

	public Order2(String key, double score) {
		this.key = key;
		this.score = score;
	}

	/** The scored entries, in their order, as second-order entries. */
	static List<Order2> of(List<Pair<String, Double>> scored) {
		List<Order2> result = new ArrayList<Order2>();
		for (Pair<String, Double> e : scored)
			result.add(new Order2(e.first, e.second));
		return result;
	}
}
