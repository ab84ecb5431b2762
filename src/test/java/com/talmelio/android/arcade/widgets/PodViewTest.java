/*
 * Checks that a PodView with no items-per-page setting puts all three adapter items into a single
 * row. The test measures the view at an exact 2000 px width with unbounded height, calls
 * layoutRows, and counts the cells of the first row.
 */
package com.talmelio.android.arcade.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodViewTest {
  @Test
  public void podWithoutItemsPerPageShowsEveryItem() {
    PodView pod = new PodView(RuntimeEnvironment.getApplication(), null);
    pod.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
        new String[] {"a", "b", "c"}));
    pod.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    pod.layoutRows();
    // This relies on child 0 being a TableLayout whose child 0 is a TableRow; any other structure
    // fails with a ClassCastException rather than an assertion.
    TableRow row = (TableRow) ((TableLayout) pod.getChildAt(0)).getChildAt(0);
    assertEquals(3, row.getChildCount());
  }
}
