/*
 * Notification kinds; each constant's ordinal selects its id block in TalmelioNotification.
 */
package com.talmelio.android.arcade.notifications;

public enum NotificationType {
	BADGE,
}
