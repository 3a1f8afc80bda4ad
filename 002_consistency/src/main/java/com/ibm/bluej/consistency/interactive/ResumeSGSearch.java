/*
 * Request that ends the current pause so the search resumes, or stops when requestStop is set.
 */
package com.ibm.bluej.consistency.interactive;

public class ResumeSGSearch extends SGIRequest {

    private static final long serialVersionUID = 1L;
    boolean requestStop = false;
    
    public String toString() {
        return (requestStop ? "STOP" : "RESUME");
    }
    
}
