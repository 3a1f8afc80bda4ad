/*
 * Request carrying a command word; process answers formulas, constants, groundCount and proposals,
 * and gives an empty response otherwise.
 */
package com.ibm.bluej.consistency.interactive;

/**
 * Requests of SGIRequest type
 *
 */
public class SimpleRequest extends SGIRequest {

    private static final long serialVersionUID = 1L;
    public String request;
    public SimpleRequest(String request) {
        this.request = request;
        
    }

}
