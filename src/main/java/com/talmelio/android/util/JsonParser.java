package com.talmelio.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A place for JSON parsing utility methods.
 *
 */
public final class JsonParser {
    /**
     * Parses a JSON string, using a JSONObject, and returns null if an error occurred.
     *
     * @param jsonString The raw string to parse as a JSON document
     * @return The result
     */
    public static JSONObject parseJsonObject(String jsonString) {
        // Stays null when the string is not a valid JSON object, so callers must check for null.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Intentionally ignored
        }

        return jsonObject;
    }

    /**
     * Parses a JSON string, using a JSONArray, and returns null if an error occurred.
     *
     * @param jsonString The raw string to parse as a JSON document
     * @return The result
     */
    public static JSONArray parseJsonArray(String jsonString) {
        // Stays null when the string is not a valid JSON array, so callers must check for null.
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            // Intentionally ignored
        }

        return jsonArray;
    }

    /**
     * Reads a UTF-8 encoded JSON object from the given stream
     *
     * @param inputStream The raw InputStream to read the JSON from
     * @return The parsed object, or null if an error occurred
     */
    public static JSONObject readJsonObject(InputStream inputStream) {
        JSONObject jsonObject = null;

        // A null stream returns null before any reader is created.
        if (inputStream == null) {
            return null;
        }

        // IOException and JSONException are both logged and end in a null result; neither reaches
        // the caller.
        // Reads through a 32 KB buffer: 1024 * 32 = 32768 chars. Closing the reader, after a
        // parse or a failure, also closes inputStream.
        try (Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"),
                    1024 * 32)) {
            // android's JSONTokener reads from a String, so the whole text is read first.
            JSONTokener tokener = new JSONTokener(((BufferedReader) reader).lines().collect(Collectors.joining("\n")));
            jsonObject = new JSONObject(tokener);
        } catch (IOException | UncheckedIOException e) {
            Logger.errorWithThrowable("IOException", e);
            jsonObject = null;
        } catch (JSONException e) {
            Logger.errorWithThrowable("JSONException", e);
        }

        return jsonObject;
    }

}
