/*
 * Contract for objects that expose a numeric id through getId.
 */
package com.belrolio.logistics.location;

public interface Identifiable {
    
    long getId();
    
}
