/*
 * List adapter for the HighScores screen that fills each high_score_row with a rank, score, level
 * and an underlined username. The rank comes from the list position, and the signed-in player's
 * row is highlighted ahead of the alternating row colours.
 */
package com.talmelio.android.arcade;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class HighScoreAdapter extends ArrayAdapter {
    private HighScores scores;

    public HighScoreAdapter(HighScores highScores) {
        super(highScores, R.layout.high_score_row, new ArrayList());
        this.scores = highScores;
        // Change notifications are off, so code that adds items must call notifyDataSetChanged
        // itself before the list redraws.
        setNotifyOnChange(false);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in; a reused row has every
            // field and its background overwritten below.
            convertView = scores.getLayoutInflater().inflate(
                    R.layout.high_score_row, null);
        }

        HighScoreEntry entry = (HighScoreEntry) getItem(position);
        ((TextView) convertView.findViewById(R.id.rank)).setText(String
                .valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.score)).setText(String
                .valueOf(entry.score));
        ((TextView) convertView.findViewById(R.id.level)).setText(String
                .valueOf(entry.level));
        // Underscores become spaces only for display; the own-row check below still compares the
        // raw username, ignoring case.
        SpannableString underlined = new SpannableString(entry.username
                .replace("_", " "));
        underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
        ((TextView) convertView.findViewById(R.id.username))
                .setText(underlined);

        // Highlight the signed-in player's own row
        if (!scores.currentUser.isGuest()
                && entry.username.equalsIgnoreCase(scores.currentUser
                        .getUsername())) {
            convertView.setBackgroundResource(R.color.light_yellow);
        } else if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.lighter_gray);
        }

        return convertView;
    }
}
