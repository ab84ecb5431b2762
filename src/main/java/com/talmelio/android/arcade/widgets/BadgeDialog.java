/*
 * Builds a dialog that shows a badge's requirement, description and image, and, while the badge is
 * not yet earned, a checklist of its objectives with progress and a play or download button. The
 * constructor inflates the content view once and then calls showBadge, which fills that view from
 * the given statistics. showBadge clears the image and task containers before adding views, so it
 * can be called again with newer stats. The context passed in must be both a GameInfo and a
 * Context whose application is an ArcadeApplication.
 */
package com.talmelio.android.arcade.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.GameInfo;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.badges.BadgeObjective;
import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.image.BadgeImage;
import com.talmelio.android.arcade.session.StatisticsManager;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.util.Iterator;
import java.util.List;

/** Dialog to display details on accomplishments */
public final class BadgeDialog extends AlertDialog {

    /** Content view of this alert dialog */
    private final View contentView;
    
    /** Accomplishment represented in this badge dialog */
    final Badge badge;

    /** Game info containing this dialog, and from which to execute actions*/ 
    final GameInfo gameInfo;
    
    /** Creates a badge dialog with provided info.
     * 
     * @param context Activity to display this dialog within.
     * @param badge Badge to display details about.
     * @param stats Current statistics to display badge info against.
     */
    public BadgeDialog(Context context, Badge badge, StatisticsManager stats) {
        
        super(context);
        
        // Throws ClassCastException if the dialog is opened from a context that is not a GameInfo.
        gameInfo = (GameInfo) context;
        contentView = getLayoutInflater().inflate(R.layout.badge_dialog, null);
        
        setTitle(badge.getName());
        // The badge field must be set before showBadge runs, because showBadge reads it and would
        // hit a null field otherwise.
        this.badge = badge;
        showBadge(stats);
        setView(contentView);
        // A resource id of 0 asks AlertDialog for no icon.
        setIcon(0);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
    }

    /** Shows badge based on current stats. */
    public final void showBadge(StatisticsManager stats) {
        
        // This one result decides which sections are shown: the task list and play button when
        // unfinished, the completed marker when finished.
        boolean isCompleted = badge.isCompletedBy(stats);
        Logger.info("Badge earned: " + isCompleted);

        ArcadeApplication app = (ArcadeApplication) getContext().getApplicationContext();
        String requirement = 
                Strings.format(R.string.badge_difficulty_label, 
                        new Object[]{badge.getDifficulty().toString(), badge.getTimeLimitMinutes()});
        ((android.widget.TextView) contentView.findViewById(R.id.badge_difficulty)).setText(requirement);
        
        ((android.widget.TextView) contentView.findViewById(R.id.badge_description)).setText(badge.getDescription());
        
        ViewGroup badgeContainer = (ViewGroup) contentView.findViewById(R.id.badge);
        // Clearing first keeps repeated showBadge calls from stacking badge images.
        badgeContainer.removeAllViews();
        View badgeView = getLayoutInflater().inflate(R.layout.badge, null);
        // The image is built with the completion flag, so an earned badge and an unearned badge
        // can be drawn differently.
        app.getImageLoader().display(new BadgeImage(badge, isCompleted), 
                        (ImageView) badgeView.findViewById(R.id.badge_image));
        badgeContainer.addView(badgeView);

        ViewGroup tasksContainer = (ViewGroup) contentView.findViewById(R.id.tasks);
        tasksContainer.removeAllViews();
        
        if (!isCompleted) {
            // The list is raw, so each element is cast to BadgeObjective, and any other type
            // throws ClassCastException.
            List objs = badge.getObjectives();
            for (Iterator it = objs.iterator(); it.hasNext(); ) {
                
                BadgeObjective task = (BadgeObjective) it.next();
                
                View taskView = getLayoutInflater().inflate(R.layout.accomplishment_task, null);
                ImageView check = (ImageView) taskView.findViewById(R.id.task_check);
                android.widget.TextView progress = (android.widget.TextView) taskView.findViewById(R.id.task_progress_label);
                
                boolean completed = task.isCompletedBy(stats);
                
                android.widget.TextView taskName = (android.widget.TextView) taskView.findViewById(R.id.task_label);
                String taskText = task.getName();
                // The description is appended only when non-empty; for example, name "Win" and
                // description "Beat level 3" give "Win - Beat level 3".
                if (Strings.isNotEmpty(task.getDescription())) {
                    taskText += " - " + task.getDescription();
                }
                taskName.setText(taskText);
                
                // Only unfinished tasks show a progress line; GONE removes the label from layout
                // so finished rows take no space for it.
                if (!completed) {
                    progress.setText(task.getProgressText(stats));
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                }
                
                check.setImageResource(
                        task.isCompletedBy(stats) ? R.drawable.box_checked : R.drawable.box_unchecked);
                
                tasksContainer.addView(taskView);
                
            }
        } else {
            tasksContainer.setVisibility(View.GONE);
        }
        
        TextView playButton = (TextView) contentView.findViewById(R.id.play_button);
        // The download label is used only when the game needs a download and cannot yet be
        // launched; every other case gets the play label.
        int playText = badge.getGame().requiresDownload() && !badge.getGame().isLaunchable() ? R.string.download_button_label : R.string.play_button_label;
        playButton.setText(playText);
        // The play button and the badge_completed view at the end are shown in opposite states, so
        // exactly one of them is visible.
        playButton.setVisibility(isCompleted ? View.GONE : View.VISIBLE);
        playButton.setOnClickListener(new DialogActionClickListener(this));
        contentView.findViewById(R.id.badge_completed).setVisibility(isCompleted ? View.VISIBLE : View.GONE);
        
    }
    
    /** Returns badge represented by this content view
     * 
     * @return Badge represented by this content view
     */
    public final Badge getBadge() { return badge; }

}
