package com.galnonia.utils;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;

import java.util.Collections;

public class YoutubeHelper {

    /**
     * System property holding the YouTube server's root URL; without it the real server is used.
     */
    public static final String PROPERTY_ROOT_URL = "youtube.root.url";

    private static final long PAGE_SIZE = 20;

    /**
     * One page of the channel's videos that match the query, newest first; the first page token,
     * when given, selects the page. Null on any failure.
     */
    public static SearchListResponse getVideos(String key, String channelId, String query, String... pageTokens) {
        try {
            // Built anew on each call, and the property is read each time. It can therefore point
            // at another server before any call. No request initializer is set; requests carry
            // only the key.
            YouTube youtube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setRootUrl(System.getProperty(PROPERTY_ROOT_URL, YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName("Galnonia")
                    .build();
            YouTube.Search.List search = youtube.search().list(Collections.singletonList("snippet"))
                    .setKey(key)
                    .setChannelId(channelId)
                    .setQ(query)
                    .setType(Collections.singletonList("video"))
                    .setOrder("date")
                    .setMaxResults(PAGE_SIZE);
            // Only the first token is used and any more are ignored. No token gives the first
            // page.
            if (pageTokens.length > 0) {
                search.setPageToken(pageTokens[0]);
            }
            return search.execute();
        } catch (Exception e) {
            // Network errors, HTTP error responses and a bad key all yield null, so a caller
            // cannot tell them apart.
            return null;
        }
    }
}
