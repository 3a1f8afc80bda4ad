/*
 * Serializable reply sent back to the debugging client: a type string naming what was answered,
 * plus rows of display cells, some holding HTML link anchors, with optional attributes.
 * addSimpleRow builds a row without attributes.
 */
package com.ibm.bluej.consistency.interactive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class SGIResponse implements Serializable {
    
    private static final long serialVersionUID = 1L;

    static class Row implements Serializable {
        
        private static final long serialVersionUID = 1L;
        String[] parts;
        String[] attributes;
        
        public Row() {
        }
    }
    
    String type;
    
    public SGIResponse(String type) {
        this.type = type;
    }
    
    Collection<Row> rows = new ArrayList<Row>();
    
    void addSimpleRow(String... cols) {
        Row r = new Row();
        r.parts = cols;
        rows.add(r);
    }
    
}
