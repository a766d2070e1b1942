/*
 * Supplies the map from section label to adapter position; FastScrollRecyclerView sorts its keys
 * into the index and scrolls to its values.
 */
package com.zenrador.guitar.gang.fastscroll;

import java.util.HashMap;

public interface SectionIndexer {

    HashMap<String,Integer> getIndexMap();
}
