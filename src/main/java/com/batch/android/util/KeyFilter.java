/*
 * Orders a map's keys by a comma-separated list of names. Listed keys present in the map come
 * first, in list order. The remaining keys follow in HashSet order, but only if the list holds "*"
 * or if no listed key matched. With a null or empty list, all keys come back in set order.
 */
package com.batch.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders keys following a comma separated filter list, "*" keeping the remaining keys
 */
final class KeyFilter {
    
    private List<String> filters = null;
    
    protected KeyFilter() {
        filters = new ArrayList<String>();
    }
    
    protected KeyFilter(String filterString) {
        filters = new ArrayList<String>();
        if (filterString != null && filterString.length() > 0) {
            filters.addAll(Arrays.asList(filterString.split(",")));
        }
    }
    
    public final List<String> filterKeys(Map<String, ?> data) {
        // Copying the key set lets applyFilter remove matched keys without changing the caller's
        // map.
        Set<String> keys = new HashSet<String>(data.keySet());
        List<String> filteredKeys = applyFilter(keys);
        return filteredKeys;
    }
    
    private List<String> applyFilter(Collection<String> keys) {
        List<String> results;
        // No filter, return all
        if (filters == null || filters.size() == 0) {
            results = new ArrayList<String>(keys);
        }
        else {
            // Apply filter of each key
            String lastKey = null;
            results = new ArrayList<String>();
            for (String keyName : filters) {
                if (keyName.equals("*")) {
                    lastKey = keyName;
                }
                else if (keys.contains(keyName)) {
                    results.add(keyName);
                    // Removal stops a repeated name from being added twice and leaves only
                    // unmatched keys for the tail: "b,*,a" over {a,b,c} gives b, a, c.
                    keys.remove(keyName);
                }
            }
            
            // *
            if (lastKey != null || results.size() <= 0) {
                for (String keyName : keys ) {
                    results.add(keyName);
                }
            }
        }
        
        return results;
    }
}
