/*
 * Runs a user search against a remote HTTP service on a background thread and delivers filtered
 * results to a listener on the main thread. search() normalizes the query, stores it as the
 * pending query, interrupts any running search thread and starts a new SearchTask. The task reads
 * the pending query and listener under the shared lock, runs performSearch, and posts results only
 * if it finished without an interrupt or I/O error. performSearch posts a prefix-match query,
 * parses the hits into SearchResult objects, then removes the current user and existing friends.
 * Checkpoints between steps turn an interrupt into an early exit, so a superseded search delivers
 * nothing.
 */
package tv.tok.search;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.IoUtils;
import tv.tok.util.Md5Utils;
import tv.tok.util.StringUtils2;

public class UserSearch {
    private static final String TAG = AppGlobals.logTag + ".UserSearch";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Latest accepted query, written by search and read by the next SearchTask under lock.
     */
    private String pendingQuery;
    private Thread searchThread;
    private SearchCallback listener;

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    public boolean search(String query) {
        query = StringUtils2.emptyToNull(StringUtils2.trim(query));
        // Null, blank or shorter than three characters after trimming returns false and starts no
        // thread; for example "  ab " trims to "ab" and is rejected.
        if (query == null || query.length() < 3) {
            return false;
        }
        // ensure query is lower case
        query = query.toLowerCase(Locale.getDefault());
        synchronized (lock) {
            this.pendingQuery = query;
            if (this.searchThread != null) {
                // The old thread is asked to stop at its next checkpoint but is not joined, so it
                // may still be in network I/O while the new one starts.
                this.searchThread.interrupt();
            }
            this.searchThread = new Thread(new SearchTask());
            this.searchThread.start();
        }
        return true;
    }

    private SearchResult[] performSearch(String query) throws InterruptedException, IOException {
        // With no service URL the search completes with an empty array, so the listener still
        // receives a callback.
        if (AppGlobals.userSearchUrl == null) {
            AppGlobals.logDebug(TAG, "Globals.USERSEARCH_URL = null");
            return new SearchResult[0];
        }

        AppGlobals.logDebug(TAG, "going to search for: " + query);

        List<SearchResult> results = new ArrayList<SearchResult>();
        URL url = new URL(AppGlobals.userSearchUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect and read each time out after 20 seconds; the timeout surfaces as an IOException
        // that SearchTask logs.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("User-Agent", AppGlobals.webUserAgent);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.addRequestProperty("Content-Type", "application/json");

        Writer writer = null;
        try {
            writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            // The query is escaped with JSONObject.quote, so quotes or backslashes typed by the
            // user stay inside the string value.
            String jsonSource = "{query:{match_phrase_prefix:{_all:" + JSONObject.quote(query) + "}}}";
            writer.write(jsonSource);
            writer.flush();
        } finally {
            IoUtils.closeWriter(writer);
        }

        checkInterrupted();

        int responseCode = connection.getResponseCode();
        // Any status other than 200 counts as an error, and the task delivers nothing.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("unexpected response code " + responseCode);
        }

        checkInterrupted();

        StringBuilder jsonStringBuilder = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                jsonStringBuilder.append(buffer, 0, read);
            }
        } finally {
            IoUtils.closeReader(reader);
        }

        checkInterrupted();

        try {
            JSONObject obj = new JSONObject(jsonStringBuilder.toString());
            // Expects a top-level "hits" object holding a "hits" array; if either is missing, the
            // JSONException handler below turns it into an IOException.
            JSONArray elements = obj.getJSONObject("hits").getJSONArray("hits");
            for (int i = 0; i < elements.length(); ++i) {
                JSONObject result = elements.getJSONObject(i);
                // A missing _id throws and fails the whole response, while the optional _source
                // fields below are caught one by one and left null.
                String id = StringUtils2.emptyToNull(StringUtils2.trim(result.getString("_id")));

                JSONObject sourceInfo = null;
                try {
                    sourceInfo = result.getJSONObject("_source");
                } catch (JSONException e) {
                }
                String displayName = null;
                String imageUrl = null;
                String firstName = null;
                String lastName = null;

                if (sourceInfo != null) {
                    try {
                        firstName = StringUtils2.emptyToNull(StringUtils2.trim(sourceInfo.getString("given")));
                    } catch (JSONException e) {
                    }
                    try {
                        lastName = StringUtils2.emptyToNull(StringUtils2.trim(sourceInfo.getString("family")));
                    } catch (JSONException e) {
                    }
                    try {
                        imageUrl = StringUtils2.emptyToNull(StringUtils2.trim(sourceInfo.getString("imageUrl")));
                    } catch (JSONException e) {
                    }
                }

                // Example: given "Ann" and family "Lee" yields "Ann Lee"; only family "Lee" yields
                // "Lee"; neither yields an empty string, which becomes null.
                displayName = (firstName != null ? firstName : "");
                if (lastName != null) {
                    displayName += (displayName.length() > 0 ? " " : "") + lastName;
                }
                if (displayName.length() == 0) {
                    displayName = null;
                }

                // A hit without an id or any name is skipped rather than failing the search.
                if (id == null || displayName == null) {
                    continue;
                }

                SearchResult um = new SearchResult(id, displayName, imageUrl);
                results.add(um);
            }
        } catch (JSONException ex) {
            Log.w(TAG, "JSON error", ex);
            throw new IOException("invalid service response");
        }

        checkInterrupted();

        // drop results that are already contacts or the current user
        String myUserId = null;
        if (UserSession.isLoggedIn()) {
            User currentUser = UserSession.getCurrentUser();
            if (currentUser != null) {
                // Result ids are compared, ignoring case, against the bare JIDs.
                myUserId = currentUser.getJidWithoutResource();
            }
        }
        // Matches are collected first and removed afterwards, because removing from results while
        // iterating over it would throw ConcurrentModificationException.
        List<SearchResult> toRemove = new ArrayList<SearchResult>();
        for (SearchResult um : results) {
            if (myUserId != null && myUserId.equalsIgnoreCase(um.getId())) {
                toRemove.add(um);
            }
        }
        // Each contact from the FRIENDS_ANY selection removes at most one matching result because
        // of the break.
        User[] contacts = UserManager.queryUsers(AppGlobals.appContext, null, new UserManager.UserSelection[]{UserManager.UserSelection.FRIENDS_ANY}, null, 0);
        for (User cu : contacts) {
            String contactJid = cu.getJidWithoutResource();
            for (SearchResult um : results) {
                if (contactJid.equalsIgnoreCase(um.getId())) {
                    toRemove.add(um);
                    break;
                }
            }
        }
        for (SearchResult rem : toRemove) {
            // SearchResult does not override equals, so remove deletes the exact objects collected
            // above.
            results.remove(rem);
        }

        checkInterrupted();

        return results.toArray(new SearchResult[results.size()]);
    }

    /**
     * Thread.interrupted clears the flag while reading it, so an interrupt is reported once as
     * InterruptedException, which SearchTask treats as a silent cancel.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    public interface SearchCallback {
        void onResults(String query, SearchResult[] results);
    }

    /**
     * Holds one hit; none of its values change after construction, and imageUrl may be null.
     */
    public static class SearchResult {
        private String id;
        private String name;
        private String imageUrl;

        public SearchResult(String id, String name, String imageUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    private class SearchTask implements Runnable {
        public void run() {
            final String query;
            SearchCallback listener;
            // Reading both under the lock pairs this task with the query stored by the latest
            // search call.
            synchronized (lock) {
                query = pendingQuery;
                listener = UserSearch.this.listener;
            }

            final SearchResult[] results;
            try {
                results = performSearch(query);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                Log.w(TAG, "user search error", e);
                return;
            }

            // Posted to the main looper so onResults runs on the UI thread; the query is passed
            // back with the results so the listener can match them to the search that produced
            // them.
            final SearchCallback callback = listener;
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResults(query, results);
                    }
                });
            }
        }
    }
}
