/*
 * Counts how many documents contain each item. Items noted during a file form a set, and each file
 * change adds one per distinct item.
 */
package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class DocumentFrequency<T> implements Corpus.FileChangedHandler {

    public HashMap<T, MutableDouble> itemDocCounts = new HashMap<T, MutableDouble>();
    
    private HashSet<T> itemsInCurDoc = new HashSet<T>();
    
    public void noteItemInCurrentDoc(T item) {
        itemsInCurDoc.add(item);
    }
    
    @Override
    public void handleChange(File lastFile, File nextFile) {
        // Corpus also calls this at the end with nextFile null, which flushes the last file's
        // items.
        for (T i : itemsInCurDoc)
            MutableDoubleHashMap.increase(itemDocCounts, i, 1.0);
        itemsInCurDoc.clear();
    }

}
