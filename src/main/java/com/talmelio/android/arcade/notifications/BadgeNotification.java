/*
 * Builds a system notification for an earned badge, with a title and a text formatted from the
 * badge name and its time limit in minutes.
 */
package com.talmelio.android.arcade.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.GameInfo;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.util.Strings;

/**
 * Notification for an earned badge. Tapping it opens GameInfo with the game and badge ids; the
 * notification id as request code keeps each notification's own intent.
 */
public class BadgeNotification extends TalmelioNotification {
	public BadgeNotification(Context context, Badge badge) {
		super(NotificationType.BADGE, context);

		Game game = badge.getGame();

		Intent intent = new Intent(context, GameInfo.class);
		intent.putExtra(ArcadeApplication.gameIdExtra, game.getId());
		intent.putExtra(ArcadeApplication.badgeIdExtra, badge.getId());

		// The inherited id is already assigned, because the superclass constructor runs before
		// this body.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, 0);

		// The LED blinks 300 ms on and 1000 ms off. Auto-cancel removes the notification once it
		// is tapped, and the show-lights flag is what makes the LED settings take effect.
		ledARGB = 0xFF990000;
		ledOnMS = 300;
		ledOffMS = 1000;
		flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		setLatestEventInfo(
			context,
			Strings.getString(R.string.earned_badge_notification_title),
			Strings.getString(R.string.earned_badge_notification_text, badge.getName(), Integer.valueOf(badge.getTimeLimitMinutes())),
			contentIntent);
	}
}
