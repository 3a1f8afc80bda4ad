package galvilix.type;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation_Type;

/**
 * @generated */
public class Target_Type extends Annotation_Type {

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
  			if (Target_Type.this.useExistingInstance) {
  			// Return eq fs instance if already created
  		    TOP existing = Target_Type.this.jcas.getJfsFromCaddr(addr);
  		    if (null == existing) {
  		      FeatureStructure fs = new Target(addr, Target_Type.this);
  		      Target_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			  return fs;
  		    }
  		    return existing;
        } else return new Target(addr, Target_Type.this);
    }
  };
    /**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = Target.typeIndexID;
  /**
	 * @generated
	 * @ordered
	 */
	@SuppressWarnings("hiding")
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("galvilix.type.Target");

	/** initialize variables to correspond with Cas Type and Features
	 * @generated
	 * @param jcas JCas
	 * @param casType Type 
	 */
  public Target_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
