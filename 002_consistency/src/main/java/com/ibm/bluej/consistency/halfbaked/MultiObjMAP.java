/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.bluej.consistency.halfbaked;

public class MultiObjMAP {
}
