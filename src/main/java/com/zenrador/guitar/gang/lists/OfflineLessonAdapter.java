/*
 * A LessonAdapter subclass that adds nothing but its own listener type; construction passes
 * straight through to LessonAdapter.
 */
package com.zenrador.guitar.gang.lists;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * LessonAdapter for OfflineSongGroupFragment, which implements this class's OnItemClickListener.
 */
public class OfflineLessonAdapter extends LessonAdapter {

    public OfflineLessonAdapter(Context context, List<SongRecord> songs, OnItemClickListener listener,
                                HashMap<String, Integer> indexMap) {
        super(context, songs, listener, indexMap);
    }

    /**
     * Has no methods of its own, so any implementer can be passed where the parent listener is
     * expected.
     */
    public interface OnItemClickListener extends LessonAdapter.OnItemClickListener {
    }
}
