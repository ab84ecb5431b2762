/*
 * Holds a read-only snapshot of a user's profile parsed from server JSON, plus a shared GUEST
 * instance for play without an account. GUEST's id of 0 is the value the statistics code checks to
 * skip database and network work.
 */
package com.talmelio.android.arcade.session;

import com.talmelio.android.util.JsonParser;

/**
 * User object is an immutable representation of the User on the server with just enough properties
 * to enable UI interaction around the user
 *
 */
public final class User
{
    /**
     * Single shared guest; its username "Guest" is what isGuest compares against.
     */
    public static final User GUEST = new User();

    private User()
    {
        this.username = "Guest";
        this.id = 0;
        this.level = 1;
        this.points = 0;
        this.avatarUrl = null;
        this.age = 0;
        this.gender = null;
    }

    private User(org.json.JSONObject jsonObject)
    {
        // optString, optInt and optLong give "" or 0 for missing keys instead of throwing, so a
        // partial object still builds a User.
        this.username = jsonObject.optString("username");
        this.avatarUrl = jsonObject.optString("avatar_url");
        this.level = jsonObject.optInt("level");
        this.points = jsonObject.optInt("points");
        this.age = jsonObject.optInt("age");
        this.gender = jsonObject.optString("gender");
        this.id = jsonObject.optLong("id");
    }

    private User(String jsonData)
    {
        this(JsonParser.parseJsonObject(jsonData));
    }

    private final long id;
    private final String username;
    private final String avatarUrl;
    private final int level;
    private final int points;
    private final int age;
    private final String gender;

    public static User parse(String jsonData)
    {
        User user;
        try
        {
            user = new User(jsonData);
        }
        catch (NullPointerException e)
        {
            // If the parser yields null, the first opt call in the constructor throws
            // NullPointerException, which is turned into GUEST here.
            user = GUEST;
        }
        return user;
    }

    public final String getUsername()
    {
        return this.username;
    }

    public final long getId()
    {
        return this.id;
    }

    public final int getAge()
    {
        return this.age;
    }

    public final String getGender()
    {
        return this.gender;
    }

    /**
     * Decided by username, not id: any user whose name matches "Guest" in any letter case also
     * counts as a guest.
     */
    public final boolean isGuest()
    {
        return this.username.equalsIgnoreCase(GUEST.username);
    }
}
