/*
 * Builds an immutable comment from one JSON object of a game summary, reading content, avatar URL
 * and username and parsing the creation time with the shared pattern in SummaryTask.
 */
package com.talmelio.android.arcade.game;

import com.talmelio.android.util.Logger;

import java.text.ParseException;
import java.util.Date;

public final class Comment {
	private final String content;

	private final String avatarUrl;

	private final Date createdAt;

	private final String username;

	private int id = -1;

	public Comment(org.json.JSONObject json) throws org.json.JSONException {
		content = json.getString("content");
		avatarUrl = json.getString("avatar_url");

		final String createdAtString = json.getString("created_at");

		Date createdAt;
		try {
			// An unparseable timestamp is logged and leaves createdAt null instead of failing the
			// whole comment, so callers of getCreatedAt must handle null.
			createdAt = SummaryTask.dateFormat.parse(createdAtString);
		} catch (ParseException e) {
			Logger.warnWithThrowable("Exception parsing date: " + createdAtString, e);
			createdAt = null;
		}

		this.createdAt = createdAt;
		username = json.getString("username");
		id = json.optInt("id");
	}

	public final String getContent() {
		return content;
	}

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	public final Date getCreatedAt() {
		return createdAt;
	}

	public final String getUsername() {
		return username;
	}

	public final int getId() {
		return id;
	}
}
