package com.talmelio.android.arcade.widgets;

import android.database.DataSetObserver;

/** Observer class to notify adapter and update its view on data set events */
final class AdapterObserver extends DataSetObserver {
    
    /** Adapter to interface with underlying data structure */
    private RowAdapterWrapper adapter;
    
    /** Creates an adapter observer and bind to the provided adapter */
    AdapterObserver(RowAdapterWrapper adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // Forwards the change so the wrapper's own observers refresh.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        // Forwards invalidation the same way.
        adapter.notifyDataSetInvalidated();
    }

}
