/*
 * Request to expand the object behind a link id issued in an earlier response, along with that
 * link's type.
 */
package com.ibm.bluej.consistency.interactive;

public class FollowLink extends SGIRequest {

    private static final long serialVersionUID = 1L;
    String linkType;
    int linkId;
    
    public String toString() {
        return "linkType="+linkType+" linkId="+linkId;
    }
    
    
}
