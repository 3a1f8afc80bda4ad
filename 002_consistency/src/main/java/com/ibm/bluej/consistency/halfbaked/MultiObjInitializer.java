/*
 * Supplies initial weights by matching the given specifiers against a list of specifier prefixes
 * and returning the weight stored at the same index in a parallel array, so paramSpec and
 * objWeights must line up entry for entry.
 */
package com.ibm.bluej.consistency.halfbaked;

import com.ibm.bluej.consistency.learning.InitializerFunction;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.commonutil.Lang;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiObjInitializer implements InitializerFunction, Serializable {

	private static final long serialVersionUID = 1L;
	ArrayList<ATerm[]> paramSpec;
	double[] objWeights;
	
	public MultiObjInitializer(ArrayList<ATerm[]> paramSpec,double[] objWeights) {
		this.paramSpec=paramSpec;
		this.objWeights=objWeights;
	}

	@Override
	public double initialValue(ATerm[] specifiers) {
		// Entries are tried in list order and the first prefix match wins; e.g. spec [a] matches
		// specifiers [a,b] before a later [a,b] entry is reached.
		for(int i=0; i<paramSpec.size();i++){
			ATerm[] spec = paramSpec.get(i);
				// A spec longer than the specifiers cannot match.
				boolean match=spec.length <= specifiers.length;
				for(int j=0;match && j<spec.length;j++)
					if(!specifiers[j].equals(spec[j]))
						{match=false;break;}
				if(match)
					return objWeights[i];
		}
		// Reached when no entry matches, including when paramSpec is empty.
		throw new Error("Could not find specifiers: "+Lang.stringList(specifiers,", "));
	}

	ParamWeight[] getParamWeights(){
		return null;
	}

}
