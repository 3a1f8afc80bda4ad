package com.ibm.bluej.commonutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap that has a maximum size. Once the number of elements hits the
 * maximum, the map drops all the elements whose score is at or below the
 * median score of a random sample of its values.
 * 
 * @param <K>
 * @param <V>
 */
public class LimitedHashMap<K, V> extends HashMap<K, V> {

    private static final int DEFAULT_SAMPLE_SIZE = 50;

    private int sampleSize;
    private int maximumSize;
    private Scorer<? super V> scorer;

    private static final long serialVersionUID = 1L;

    @Override
    public V put(K key, V value) {
        // The trim runs before the insert, so a put of an existing key at full size can still drop
        // entries.
        if (size() >= maximumSize) {
            trimByHalf();
        }
        return super.put(key, value);
    }

    public void debug() {
        double[] samples = buildSamples();
        System.out.println("SAMPLES");
        for (double s : samples) {
            System.out.println("  " + s);
        }
    }

    protected double[] buildSamples() {
        int size = size();
        // A map smaller than the sample is sampled whole.
        int sampleSize = Math.min(this.sampleSize, size);
        int[] sampleNdxs = new int[sampleSize];
        // Draws sampleSize distinct positions in [0, size).
        for (int i = 0; i < sampleSize;) {
            int rand = 0;
            do {
                boolean found = false;
                rand = RandomUtil.randomInt(0, size);
                for (int j = 0; j < i; j++) {
                    if (rand == sampleNdxs[j]) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    continue;
                }
                break;
            } while (true);
            sampleNdxs[i++] = rand;
        }
        Arrays.sort(sampleNdxs);
        int samplePos = 0;
        double[] samples = new double[sampleSize];
        int ndx = 0;
        // One pass over the entry set picks the sampled positions in iteration order, which is why
        // the indices were sorted first.
        for (Entry<K, V> entry : entrySet()) {
            if (sampleNdxs[samplePos] == ndx) {
                samples[samplePos] = scorer.score(entry.getValue());
                samplePos++;
                if (samplePos >= sampleSize) {
                    break;
                }
            }
            ndx++;
        }
        return samples;

    }

    public static class LRUScorer implements Scorer<Pair<?, Long>> {
        public double score(Pair<?, Long> obj) {
            return obj.second;
        }
    }

    public static class SizeScorerCollection implements
            Scorer<Collection> {
        public double score(Collection obj) {
            return obj.size();
        }
    }

    public static class SizeScorerMap implements Scorer<Map> {
        public double score(Map obj) {
            return obj.size();
        }
    }

    public LimitedHashMap(int maximumSize, Scorer<? super V> scorer) {
        // initial capacity large enough that the map does not rehash
        // before reaching maximumSize
        super((int) Math.ceil(maximumSize * 1.34) + 1); 
        this.maximumSize = maximumSize;
        this.scorer = scorer;
        // The sample can never exceed the map's capacity, so small maps sample every slot.
        sampleSize = Math.min(maximumSize, DEFAULT_SAMPLE_SIZE);
    }

    /**
     * Drops almost half the size
     */
    public void trimByHalf() {

        // Below the sample size no trim happens; put calls this at maximumSize, which is never
        // below it.
        if (size() < sampleSize) {
            return;
        }

        double[] samples = buildSamples();

        Arrays.sort(samples);
        // Example: with 50 sorted samples this takes samples[25], the upper median; ties at that
        // score are all dropped.
        double median = samples[samples.length / 2];

        trimByThreshold(median);
    }

    public void trimByThreshold(double minScore) {
        Iterator<Entry<K, V>> it = entrySet().iterator();
        while (it.hasNext()) {
            Entry<K, V> entry = it.next();
            // Entries scoring at or below the threshold are removed, so equal scores can drop far
            // more than half.
            if (scorer.score(entry.getValue()) <= minScore) {
                it.remove();
            }
        }
    }
}
