/*
 * Contract for collections that add and remove single members, expose the string constants ADD,
 * REM and MOD, and gather the endpoint updatables downstream of them.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.commonutil.IdentitySet;

public interface OriginatingTermCollection extends FormulaCreate {
    public static final String ADD="ADD";
    public static final String REM="REM";
    public static final String MOD="MOD";

    public void addMember(ATerm memb);
    public void removeMember(ATerm memb);
    public void addEndpointFunctions(IdentitySet<Updatable> ends, boolean print);
}
