package galvilix.thesaurus.distributional;

import java.util.ArrayList;
import java.util.List;

import com.ibm.bluej.commonutil.Pair;

/**
 * A first-order thesaurus entry: a value (context feature) of a key, with its score.
 */
public class Order1 {
	/**
	 * key holds the value (context feature), not the thesaurus key it belongs to.
	 */
	public final String key;
	public final double score;

	public Order1(String key, double score) {
		this.key = key;
		this.score = score;
	}

	/** The scored entries, in their order, as first-order entries. */
	static List<Order1> of(List<Pair<String, Double>> scored) {
		List<Order1> result = new ArrayList<Order1>();
		for (Pair<String, Double> e : scored)
			result.add(new Order1(e.first, e.second));
		return result;
	}
}
