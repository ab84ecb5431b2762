/*
 * Applies the text typed in the search dialog. The category is reset to All Games with false, then
 * the search is set with true, so only the second change passes true.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

final class SearchDialogListener implements OnClickListener {
    private ManageGames games;
    private EditText searchText;

    SearchDialogListener(ManageGames activity, EditText text) {
        games = activity;
        searchText = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        games.changeCategory("All Games", false);
        games.changeSearch(searchText.getText().toString(), true);
    }
}
