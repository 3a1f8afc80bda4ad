/*
 * Answers distributional-similarity queries by fetching per-term tables from a DCA client and
 * converting them into Java maps. The constructor builds the client from a cluster config file.
 * Both overridden query methods add their remote-lookup time to a running nanosecond counter,
 * which getNanoTimeTaken reads. The substitution query then trims and normalizes its table before
 * returning it.
 */
package galvilix.example.demo;

import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;
import com.ibm.sai.dca.client.DCA_Client;
import com.ibm.sai.dca.common.ContentValue;
import com.ibm.sai.dca.common.ContentValue_Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleDistSimProb implements ContextualizationExample.DistSimProb {
   public static final int MAX_SIM_TERMS = 20;
   public static final double ASSOCIATED_CONTEXT_WEIGHT = 0.5;
 /**
  * Grows with every query and is never reset here.
  */
 private long nanoTimeTaken=0 ;

   public long getNanoTimeTaken() {
      return nanoTimeTaken;
   }

   public SimpleDistSimProb(String clusterConfigFilename)
   {
      try {
         client = new DCA_Client(clusterConfigFilename);

      } catch (Exception e) {
         // Any failure opening the client is rethrown as an unchecked Error, so construction
         // either yields a client or aborts.
         throw new Error(e);
      }
   }

   DCA_Client client;

   public static Map<String,Double> ContentValueTable2Map(ContentValue_Table cv)
   {
      Map<String,Double> result=new HashMap<String, Double>();
      for (String key:cv.keySet() )
         result.put(key, cv.get(key));

      return result;
   }


   public static Map<String,MutableDouble> ContentValueTable2MutableMap(ContentValue_Table cv)
   {
      Map<String,MutableDouble> result=new HashMap<String, MutableDouble>();
      for (String key:cv.keySet() )
         result.put(key, new MutableDouble(cv.get(key)));

      return result;
   }

   public Map<String,MutableDouble> getAssociatedBims(String jo)
   {
      ContentValue_Table m= (ContentValue_Table)client.getContentValue("Word2CtxSim", jo, ContentValue.VALTYPE.TABLE);
      return ContentValueTable2MutableMap(m);
   }


   @Override
   public double smoothedLogOddsRatio(String key, String relation, List<String> vals){
      long time=System.nanoTime();

      ContentValue_Table m= (ContentValue_Table)client.getContentValue("Word2CtxSim", key, ContentValue.VALTYPE.TABLE);
      // Only the remote lookup is timed; printing and key matching are excluded.
      nanoTimeTaken+=(System.nanoTime()-time);
      System.out.println("num properties for "+key+" is "+m.size());
      // The score is binary: relation "nsubj" with first value "dog" gives 0.5 only if key
      // "nsubjdog" exists, else 0. Only vals.get(0) is read, so an empty list throws.
      return m.keySet().contains(relation+vals.get(0)) ? ASSOCIATED_CONTEXT_WEIGHT : 0;
      }
      @Override
      public Map<String,Double> smoothedSubstitutionLogOddsRatio(String jo)
      {
         long time=System.nanoTime();
         Map<String,Double> m=ContentValueTable2Map((ContentValue_Table) client.getContentValue("Word2WordSim", jo, ContentValue.VALTYPE.TABLE));
         nanoTimeTaken+=(System.nanoTime()-time);
         Map<String,MutableDouble> results= MutableDoubleHashMap.fromImmutable(m);

         // Trimming to MAX_SIM_TERMS (20) happens before normalizing, so normalization covers only
         // the kept entries.
         MutableDoubleHashMap.trimToTopN(results, MAX_SIM_TERMS);
         MutableDoubleHashMap.normalizeOne(results);
         return MutableDoubleHashMap.toImmutable(results);
      }
}
