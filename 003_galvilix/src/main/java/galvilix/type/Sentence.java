package galvilix.type;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * @generated
 */
public class Sentence extends de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Sentence {
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = JCasRegistry.register(Sentence.class);
	/**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int type = typeIndexID;

	/** @generated */
	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Never called. Disable default constructor
	 * 
	 * @generated
	 */
	protected Sentence() {/* intentionally empty block */}

	/**
	 * Internal - constructor used by generator
	 * 
	 * @generated
	 */
	public Sentence(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/** @generated */
	public Sentence(JCas jcas) {
		super(jcas);
		readObject();
	}

	/** @generated */
	public Sentence(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	/**
	 * <!-- begin-user-doc --> Write your own initialization here <!-- end-user-doc -->
	 * 
	 * @generated modifiable
	 */
	private void readObject() {
	}

	//*--------------*
	//* Feature: posTagString

	/** getter for posTagString - gets 
	 * @generated
	 * @return value of the feature 
	 */
	public Annotation getPosTagString() {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_posTagString == null)
			jcasType.jcas.throwFeatMissing("posTagString", "galvilix.type.Sentence");
		return (Annotation) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
				((Sentence_Type) jcasType).casFeatCode_posTagString)));}
    
	/** setter for posTagString - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setPosTagString(Annotation v) {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_posTagString == null)
			jcasType.jcas.throwFeatMissing("posTagString", "galvilix.type.Sentence");
		jcasType.ll_cas.ll_setRefValue(addr, ((Sentence_Type) jcasType).casFeatCode_posTagString,
				jcasType.ll_cas.ll_getFSRef(v));
	}

	//*--------------*
	//* Feature: parsesString

	/** getter for parsesString - gets 
	 * @generated
	 * @return value of the feature 
	 */
	public Annotation getParsesString() {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_parsesString == null)
			jcasType.jcas.throwFeatMissing("parsesString", "galvilix.type.Sentence");
		return (Annotation) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
				((Sentence_Type) jcasType).casFeatCode_parsesString)));}
    
	/** setter for parsesString - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setParsesString(Annotation v) {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_parsesString == null)
			jcasType.jcas.throwFeatMissing("parsesString", "galvilix.type.Sentence");
		jcasType.ll_cas.ll_setRefValue(addr, ((Sentence_Type) jcasType).casFeatCode_parsesString,
				jcasType.ll_cas.ll_getFSRef(v));
	}

	//*--------------*
	//* Feature: parsesTreeString

	/** getter for parsesTreeString - gets 
	 * @generated
	 * @return value of the feature 
	 */
	public Annotation getParsesTreeString() {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_parsesTreeString == null)
			jcasType.jcas.throwFeatMissing("parsesTreeString", "galvilix.type.Sentence");
		return (Annotation) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
				((Sentence_Type) jcasType).casFeatCode_parsesTreeString)));}
    
	/** setter for parsesTreeString - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setParsesTreeString(Annotation v) {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_parsesTreeString == null)
			jcasType.jcas.throwFeatMissing("parsesTreeString", "galvilix.type.Sentence");
		jcasType.ll_cas.ll_setRefValue(addr, ((Sentence_Type) jcasType).casFeatCode_parsesTreeString,
				jcasType.ll_cas.ll_getFSRef(v));
	}

	//*--------------*
	//* Feature: posTreeString

	/** getter for posTreeString - gets 
	 * @generated
	 * @return value of the feature 
	 */
	public Annotation getPosTreeString() {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_posTreeString == null)
			jcasType.jcas.throwFeatMissing("posTreeString", "galvilix.type.Sentence");
		return (Annotation) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
				((Sentence_Type) jcasType).casFeatCode_posTreeString)));}
    
	/** setter for posTreeString - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setPosTreeString(Annotation v) {
		if (Sentence_Type.featOkTst && ((Sentence_Type) jcasType).casFeat_posTreeString == null)
			jcasType.jcas.throwFeatMissing("posTreeString", "galvilix.type.Sentence");
		jcasType.ll_cas.ll_setRefValue(addr, ((Sentence_Type) jcasType).casFeatCode_posTreeString,
				jcasType.ll_cas.ll_getFSRef(v));
	}
}
