package com.ibm.bluej.consistency.interactive;

import java.io.Serializable;

/**
 * Requests from the search debugging user interface are represented as SGIRequest
 * objects, which are sent using Java object serialization.
 *
 */
public class SGIRequest implements Serializable {
    
    /**
     * A new request subclass must also be listed in InteractiveControl.REQUEST_FILTER, or reading
     * it fails.
     */
    private static final long serialVersionUID = 1L;

}
