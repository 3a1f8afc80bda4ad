package com.ibm.bluej.consistency.term.corefunc;

/**
 *  Same thing as a union function!
 */
public class FuncSetFromBag extends FuncUnion {

}
