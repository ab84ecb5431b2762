/*
 * When the list moves a view to its scrap heap, recycles that row's icons. Only views whose
 * tag_list_row tag is Boolean.TRUE are handled; untagged or false-tagged views are skipped.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.widget.AbsListView.RecyclerListener;
import android.widget.LinearLayout;

final class ScrapHeapListener implements RecyclerListener {
    private ManageGames games;

    ScrapHeapListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onMovedToScrapHeap(View v) {
        if (Boolean.TRUE.equals(v.getTag(R.id.tag_list_row))) {
            ManageGames.recycleIcons((LinearLayout) v);
        }
    }
}
