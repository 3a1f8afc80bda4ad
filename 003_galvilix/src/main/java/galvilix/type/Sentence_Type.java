package galvilix.type;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP;

/**
 * @generated */
public class Sentence_Type extends de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Sentence_Type {

	/**
	 * @generated
	 * @return the generator for this type
	 */
	@Override
	protected FSGenerator getFSGenerator() {
		return fsGenerator;
	}

	/**
	 * @generated
	 */
	private final FSGenerator fsGenerator =
  new FSGenerator() {
    public FeatureStructure createFS(int addr, CASImpl cas) {
  			if (Sentence_Type.this.useExistingInstance) {
  			// Return eq fs instance if already created
  		    TOP existing = Sentence_Type.this.jcas.getJfsFromCaddr(addr);
  		    if (null == existing) {
  		      FeatureStructure fs = new Sentence(addr, Sentence_Type.this);
  		      Sentence_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			  return fs;
  		    }
  		    return existing;
        } else return new Sentence(addr, Sentence_Type.this);
    }
  };
    /**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = Sentence.typeIndexID;
  /**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("galvilix.type.Sentence");
 
  /** @generated */
  final Feature casFeat_posTagString;
  /** @generated */
  final int     casFeatCode_posTagString;
  /** @generated */ 
  public int getPosTagString(int addr) {
        if (featOkTst && casFeat_posTagString == null)
      jcas.throwFeatMissing("posTagString", "galvilix.type.Sentence");
    return ll_cas.ll_getRefValue(addr, casFeatCode_posTagString);
  }
  /** @generated */    
  public void setPosTagString(int addr, int v) {
        if (featOkTst && casFeat_posTagString == null)
      jcas.throwFeatMissing("posTagString", "galvilix.type.Sentence");
    ll_cas.ll_setRefValue(addr, casFeatCode_posTagString, v);}
    
  
 
  /** @generated */
  final Feature casFeat_parsesString;
  /** @generated */
  final int     casFeatCode_parsesString;
  /** @generated */ 
  public int getParsesString(int addr) {
        if (featOkTst && casFeat_parsesString == null)
      jcas.throwFeatMissing("parsesString", "galvilix.type.Sentence");
    return ll_cas.ll_getRefValue(addr, casFeatCode_parsesString);
  }
  /** @generated */    
  public void setParsesString(int addr, int v) {
        if (featOkTst && casFeat_parsesString == null)
      jcas.throwFeatMissing("parsesString", "galvilix.type.Sentence");
    ll_cas.ll_setRefValue(addr, casFeatCode_parsesString, v);}
    
  
 
  /** @generated */
  final Feature casFeat_parsesTreeString;
  /** @generated */
  final int     casFeatCode_parsesTreeString;
  /** @generated */ 
  public int getParsesTreeString(int addr) {
        if (featOkTst && casFeat_parsesTreeString == null)
      jcas.throwFeatMissing("parsesTreeString", "galvilix.type.Sentence");
    return ll_cas.ll_getRefValue(addr, casFeatCode_parsesTreeString);
  }
  /** @generated */    
  public void setParsesTreeString(int addr, int v) {
        if (featOkTst && casFeat_parsesTreeString == null)
      jcas.throwFeatMissing("parsesTreeString", "galvilix.type.Sentence");
    ll_cas.ll_setRefValue(addr, casFeatCode_parsesTreeString, v);}
    
  
 
  /** @generated */
  final Feature casFeat_posTreeString;
  /** @generated */
  final int     casFeatCode_posTreeString;
  /** @generated */ 
  public int getPosTreeString(int addr) {
        if (featOkTst && casFeat_posTreeString == null)
      jcas.throwFeatMissing("posTreeString", "galvilix.type.Sentence");
    return ll_cas.ll_getRefValue(addr, casFeatCode_posTreeString);
  }
  /** @generated */    
  public void setPosTreeString(int addr, int v) {
        if (featOkTst && casFeat_posTreeString == null)
      jcas.throwFeatMissing("posTreeString", "galvilix.type.Sentence");
    ll_cas.ll_setRefValue(addr, casFeatCode_posTreeString, v);}
    
  



	/** initialize variables to correspond with Cas Type and Features
	 * @generated
	 * @param jcas JCas
	 * @param casType Type 
	 */
  public Sentence_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_posTagString = jcas.getRequiredFeatureDE(casType, "posTagString", "uima.tcas.Annotation", featOkTst);
    casFeatCode_posTagString  = (null == casFeat_posTagString) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_posTagString).getCode();

 
    casFeat_parsesString = jcas.getRequiredFeatureDE(casType, "parsesString", "uima.tcas.Annotation", featOkTst);
    casFeatCode_parsesString  = (null == casFeat_parsesString) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_parsesString).getCode();

 
    casFeat_parsesTreeString = jcas.getRequiredFeatureDE(casType, "parsesTreeString", "uima.tcas.Annotation", featOkTst);
    casFeatCode_parsesTreeString  = (null == casFeat_parsesTreeString) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_parsesTreeString).getCode();

 
    casFeat_posTreeString = jcas.getRequiredFeatureDE(casType, "posTreeString", "uima.tcas.Annotation", featOkTst);
    casFeatCode_posTreeString  = (null == casFeat_posTreeString) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_posTreeString).getCode();

  }
}
