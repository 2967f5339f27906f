/*
 * Turns a finished Retrofit exchange into the object that observers receive. On success, body
 * holds the decoded payload; on an error response or a thrown error, it stays null. The Response
 * constructor also parses the Link header into a rel-to-url map.
 */
package com.zennobex.common.api;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class ApiResponse<T> {

    /**
     * Group 1 is the text between angle brackets and group 2 is the rel value, which may contain
     * only letters and digits. For <a?page=2>; rel="next", the result is next mapped to a?page=2.
     */
    private static final Pattern linkPattern =
            Pattern.compile("<([^>]*)>[\\s]*;[\\s]*rel=\"([a-zA-Z0-9]+)\"");
    private static final Pattern pagePattern = Pattern.compile("\\bpage=(\\d+)");

    public T body;
    /**
     * Never null: it is an empty immutable map when the request failed or the response had no Link
     * header.
     */
    public final Map<String, String> links;

    public ApiResponse(Throwable error) {
        String errorMessage = error.getMessage();
        links = Collections.emptyMap();
    }

    public ApiResponse(Response<T> response) {
        response.code();
        if (response.isSuccessful()) {
            body = response.body();
        } else {
            String errorMessage = null;
            if (response.errorBody() != null) {
                try {
                    errorMessage = response.errorBody().string();
                } catch (IOException ignored) {
                }
            }
            if (errorMessage == null || errorMessage.trim().length() == 0) {
                response.message();
            }
        }

        // Collect rel -> url pairs from the Link header.
        String linkHeader = response.headers().get("link");
        if (linkHeader == null) {
            links = Collections.emptyMap();
        } else {
            links = new ArrayMap<>();
            Matcher matcher = linkPattern.matcher(linkHeader);
            while (matcher.find()) {
                if (matcher.groupCount() == 2) {
                    // If a rel appears twice, the later url replaces the earlier one.
                    links.put(matcher.group(2), matcher.group(1));
                }
            }
        }
    }

}
