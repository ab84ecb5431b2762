/*
 * Relays change notifications from the observed adapter to its PodView, re-running layoutRows on
 * each change.
 */
package com.talmelio.android.arcade.widgets;

import android.database.DataSetObserver;

final class PodDataObserver extends DataSetObserver {

  private PodView podView;

  /* package */PodDataObserver(PodView podView) {
    this.podView = podView;
  }

  @Override
  public final void onChanged() {
    super.onChanged();
    podView.layoutRows();
  }
}
