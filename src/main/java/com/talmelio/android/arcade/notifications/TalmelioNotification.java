/*
 * Base notification with the app icon and the current timestamp. It takes an id from a static
 * per-type counter and posts itself under that id through NotificationManager.
 */
package com.talmelio.android.arcade.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talmelio.android.arcade.R;

import java.util.HashMap;
import java.util.Map;

public class TalmelioNotification extends Notification {
	private static final Map lastIds = new HashMap();

	protected final int id;
	private final NotificationType type;
	private final Context context;

	public TalmelioNotification(NotificationType type, Context context) {
		super(R.drawable.app_icon, null, System.currentTimeMillis());

		this.type = type;
		// type must be set before nextId, which reads it.
		id = nextId();
		this.context = context;
	}

	public final void show() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, this);
	}

	private int nextId() {
		synchronized (lastIds) {
			Integer lastId = (Integer) lastIds.get(type);
			// Ids cycle within each type's block of 100000. For ordinal 0 the first id is 1; after
			// 100000 the counter resets, so the next id is 1 again and replaces any notification
			// still shown under it.
			if (lastId == null || lastId.intValue() >= baseId() + 100000) {
				lastId = Integer.valueOf(baseId());
			}

			Integer nextId = Integer.valueOf(lastId.intValue() + 1);
			lastIds.put(type, nextId);

			return nextId.intValue();
		}
	}

	private int baseId() {
		return type.ordinal() * 100000;
	}
}
