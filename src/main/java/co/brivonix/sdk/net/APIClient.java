/*
 * Sends the SDK's HTTP requests and builds its web URLs from the scheme and host held in the
 * mutable server field. Each public request method queues a Runnable on a shared four-thread pool.
 * The sendRequest overloads do the blocking work: they add the common parameters, encode them as a
 * query string, a URL-encoded body or a multipart body, then map the HTTP status and JSON body to
 * one RESPONSE_TYPE value passed to a callback. sendByteRequest fetches raw bytes the same way but
 * does no JSON handling. commonParams and queryString are shared by sendRequest and the
 * parameterised URL builders.
 */
package co.brivonix.sdk.net;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Pair;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.log.SdkLog;
import co.brivonix.sdk.log.Trace;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class APIClient {

    /**
     * Response kinds passed as responseType to both callbacks; sendRequest picks one per call from
     * the status code, the presence of an "error" key, and parse or I/O failures.
     */
    public static final int RESPONSE_TYPE_UNKNOWN = 0;
    public static final int RESPONSE_TYPE_CLIENT_ERROR = 1;
    public static final int RESPONSE_TYPE_INVALID_TOKEN = 2;
    public static final int RESPONSE_TYPE_MAINTENANCE = 3;
    public static final int RESPONSE_TYPE_INTERNAL_SERVER_ERROR = 4;
    public static final int RESPONSE_TYPE_ERROR_RESPONSE = 5;
    public static final int RESPONSE_TYPE_SUCESS_RESPONSE = 6;

    /**
     * GET and POST double as indexes into REQUEST_METHOD_NAME, so a method value other than 0 or 1
     * throws ArrayIndexOutOfBoundsException in sendRequest before any callback runs.
     */
    static final int GET = 0;

    static final int POST = 1;

    /**
     * Alphabet for multipart boundaries; createBoundary only draws indexes 0 to 31 from it.
     */
    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Used both as the boundary length and as the bound for each random index in createBoundary.
     */
    private static final int LENGTH = 32;

    /**
     * CRLF line terminator used between multipart headers and parts.
     */
    private static final String EOL = "\r\n";

    /**
     * From sendRequest, object is null for INVALID_TOKEN, INTERNAL_SERVER_ERROR and CLIENT_ERROR,
     * and error is non-null only for CLIENT_ERROR.
     */
    public interface JsonResponseCallback {
        public void onResult(int responseType, int statusCode, @Nullable JSONObject object, @Nullable Exception error);
    }

    /**
     * From sendByteRequest, bytes is set only with RESPONSE_TYPE_SUCESS_RESPONSE; CLIENT_ERROR
     * results carry the exception and a status code that is -1 if no response was read.
     */
    public interface ByteResponseCallback {
        public void onResult(int responseType, int statusCode, @Nullable byte[] bytes, @Nullable Exception error);
    }

    @NonNull
    private static final String TAG = APIClient.class.getSimpleName();

    private static final String SDK_URLSCHEME = "sdk_urlscheme";

    private static final String SDK_LOGIN_TOKEN = "sdk_login_token";

    private static final String PUBLIC_KEY = "public_key";

    private static final String DEVICE_ID = "device_id";

    @NonNull
    private static final String[] REQUEST_METHOD_NAME = new String[] {"GET", "POST"};

    @NonNull
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    @NonNull
    private static final APIClient sInstance = new APIClient();

    public final static APIClient getInstance() {
        return sInstance;
    }

    private APIClient() {}

    LruCache<String, byte[]> mBytesCache;

    Object[] mBytesCacheMutex = new Object[0]; // Cache同期用

    @NonNull
    public APIServerFactory.APIServer server = APIServerFactory.getProductionServer();

    public final void getBytes(@NonNull final String url, @NonNull final ByteResponseCallback callback) {
       // Queues a CachedBytesTask with this client, the URL and the callback; it returns at once
       // and the result arrives later through the callback.
       sExecutor.execute(new CachedBytesTask(this, url, callback));
    }

    public final void getRefreshSDK(@NonNull Context context, @NonNull final JsonResponseCallback callback) {
        // The URL scheme and login token are read from SdkManager on the calling thread, before
        // the request is handed to the pool.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair(SDK_URLSCHEME, SdkManager.getInstance().getSdkUrlScheme(context)));
        params.add(new Pair(SDK_LOGIN_TOKEN, SdkManager.getInstance().getLoginToken(context)));

        sExecutor.execute(new RefreshSdkRequest(this, context, params, callback));
    }

    public final void getCompetition(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new CompetitionRequest(this, context, params, callback));
    }
    public final void postSDKBindToken(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new SdkBindTokenRequest(this, context, params, callback));
    }

    public final void postSDKLoginToken(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new SdkLoginTokenRequest(this, context, params, callback));
    }

    public final void postResignin(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new ResigninRequest(this, context, params, callback));
    }

    public final void postSDKChallengeToken(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new SdkChallengeTokenRequest(this, context, params, callback));
    }

    public final void postRegisterScore(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new RegisterScoreRequest(this, context, params, callback));
    }

    public final void postPlayedAds(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new PlayedAdsRequest(this, context, params, callback));
    }

    public final void postAnalysis(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new AnalysisRequest(this, context, params, callback));
    }

    public final void postReserveVideo(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new ReserveVideoRequest(this, context, params, callback));
    }

    public final void postUploadComplete(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new UploadCompleteRequest(this, context, params, callback));
    }

    public final void postCancelReservedScore(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new CancelReservedScoreRequest(this, context, params, callback));
    }

    public final void postReportVideo(@NonNull Context context, @NonNull List<Pair<String, String>> params, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new ReportVideoRequest(this, context, params, callback));
    }

    public final void postProfile(@NonNull Context context, @NonNull List<Pair<String, String>> params, @Nullable byte[] bytes, @Nullable String formDataKey, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new ProfileRequest(this, context, params, bytes, formDataKey, callback));
    }

    public final void getMaintenanceMessage(@NonNull Context context, @NonNull final JsonResponseCallback callback) {
        sExecutor.execute(new MaintenanceMessageRequest(this, context, callback));
    }


    // ユーティリティ系
    public Map<String, String> parseQuery(@NonNull String query) {

        // Splits on '&' and then '='; only pieces with exactly one '=' are kept. For example,
        // "a=1&b&c=2=3" gives {a=1}, and a repeated key keeps its last value.
        Map<String, String> queryStrings = new HashMap<String, String>();
        String[] pairs  = query.split("&");
        for (String pairString : pairs) {
            String[] pair = pairString.split("=");
            if (pair.length == 2) {
                try {
                    // Both key and value are URL-decoded as UTF-8, so "x%20y=1" is stored under
                    // the key "x y".
                    queryStrings.put(URLDecoder.decode(pair[0], "utf-8"), URLDecoder.decode(pair[1], "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return queryStrings;
    }

    @NonNull
    public final JSONObject maintenanceMessage() {
        // Builds {"error": {"code", "message", "debug_message"}}, the body sendRequest reports
        // with RESPONSE_TYPE_MAINTENANCE when a response body is not valid JSON.
        JSONObject object = new JSONObject();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", 1234);
        map.put("message", "message");
        map.put("debug_message", "debug_message");
        try {
            object.put("error", new JSONObject(map));
        } catch (JSONException e) {
            e.printStackTrace();
            // JSONObject.put only throws here for an invalid value, so reaching this catch trips
            // the assertion.
            Trace.assertTrue(false);
        }
        return object;
    }

    @NonNull
    public final Uri applicationInstallAnalysis(@NonNull String adKey) {
        // Produces the path m/redirects/store/<adKey>/2 with no common parameters attached.
        final String path = String.format("m/redirects/store/%s/%s", adKey, "2");
        return Uri.parse(String.format("%s://%s/%s", server.scheme(), server.host(), path));
    }

    @NonNull
    public final Uri introductionUrl(@NonNull Context context, String key) {
        Uri uri = null;
        // commonParams returns a fresh list, so the query holds just sdk_version, uuid and
        // os_type.
        List<Pair<String, String>> params = commonParams(context);
        try {
            uri = Uri.parse(String.format("%s://%s/%s/%s?%s", server.scheme(), server.host(), "m/introduction", key, queryString(params)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the URL is still returned, without a query, which keeps the
            // @NonNull contract.
            uri = Uri.parse(String.format("%s://%s/%s/%s", server.scheme(), server.host(), "m/introduction", key));
        }
        return uri;
    }

    @NonNull
    public final Uri prizeUrl(@NonNull Context context, String key) {
        Uri uri = null;
        List<Pair<String, String>> params = commonParams(context);
        try {
            uri = Uri.parse(String.format("%s://%s/%s/%s?%s", server.scheme(), server.host(), "m/prizes", key, queryString(params)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Same fallback as introductionUrl: the prize URL is returned without the query
            // instead of null.
            uri = Uri.parse(String.format("%s://%s/%s/%s", server.scheme(), server.host(), "m/prizes", key));
        }
        return uri;
    }

    @NonNull
    public final Uri lobiVideoUploadCallbackUrl() {
        // Fixed path on the current server; no parameters are added.
        return Uri.parse(String.format("%s://%s/%s", server.scheme(), server.host(), "api/sdk/1/video_upload_callback.json"));
    }

    @Nullable
    public final Uri facebookLoginUrl(@NonNull Context context, @NonNull String publicKey, @NonNull String sdkUrlscheme, @NonNull String deviceId) {
        Uri uri = null;
        List<Pair<String, String>> params = commonParams(context);
        // The login parameters go after the common ones, so the query reads sdk_version, uuid,
        // os_type, public_key, sdk_urlscheme, device_id in that order.
        params.add(new Pair(PUBLIC_KEY, publicKey));
        params.add(new Pair(SDK_URLSCHEME, sdkUrlscheme));
        params.add(new Pair(DEVICE_ID, deviceId));

        try {
            uri = Uri.parse(String.format("%s://%s/%s?%s", server.scheme(), server.host(), "m/sdk/2/facebook/oauth", queryString(params)));
        } catch (UnsupportedEncodingException e) {
            // Unlike introductionUrl, no fallback URL is built here, so the method returns null
            // when encoding fails.
            e.printStackTrace();
        }
        return uri;
    }

    @Nullable
    public final Uri twitterLoginUrl(@NonNull Context context, @NonNull String publicKey, @NonNull String sdkUrlscheme, @NonNull String deviceId) {
        Uri uri = null;
        List<Pair<String, String>> params = commonParams(context);
        // The parameter order matches facebookLoginUrl; only the path differs.
        params.add(new Pair(PUBLIC_KEY, publicKey));
        params.add(new Pair(SDK_URLSCHEME, sdkUrlscheme));
        params.add(new Pair(DEVICE_ID, deviceId));
        try {
            uri = Uri.parse(String.format("%s://%s/%s?%s", server.scheme(), server.host(), "m/sdk/1/twitter/oauth", queryString(params)));
        } catch (UnsupportedEncodingException e) {
            // Returns null when encoding fails, as facebookLoginUrl does.
            e.printStackTrace();
        }
        return uri;
    }

    @NonNull
    public final Uri termsUrl() {
        return Uri.parse(String.format("%s://%s/%s", server.scheme(), server.host(), "m/helps/terms"));
    }

    @NonNull
    private final List<Pair<String, String>> commonParams(@NonNull Context context) {
        // A new mutable list is built on each call, so callers can append to it without affecting
        // other requests.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("sdk_version", "2.2.4"));
        params.add(new Pair("uuid", SdkManager.getInstance().getOrCreateUuid(context)));
        params.add(new Pair("os_type", "2"));
        return params;
    }

    final void sendRequest(
            @NonNull Context context,
            int method, // GET, POST
            @NonNull String path,
            @Nullable List<Pair<String, String>> params,
            @NonNull final JsonResponseCallback callback
    ) {
        // Delegates with no image, which makes a POST send a URL-encoded body.
        sendRequest(context, method, path, params, null, null, callback);
    }

    final void sendRequest(
            @NonNull Context context,
            int method, // GET, POST
            @NonNull String path,
            @Nullable List<Pair<String, String>> params,
            @Nullable byte[] imageBytes,
            @Nullable String formDataKey,
            @NonNull final JsonResponseCallback callback
        )
    {
        // server is dereferenced on the next line, so a null server fails there, whatever this
        // assertion does.
        Trace.assertNotNull("state invalid. self.server must be non nil", server);
        String urlString = String.format("%s://%s/%s", server.scheme(), server.host(), path);

        // The common parameters come first and the caller's follow, so they appear in that order
        // in the query or body.
        List<Pair<String, String>> enhancedParams = commonParams(context);
        if (params != null) {
            enhancedParams.addAll(params);
        }

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        // Stays -1 if a failure happens before getResponseCode returns, and that value is what
        // CLIENT_ERROR callbacks receive.
        int responseCode = -1;

        try {
            if (method == GET) {
                // For GET every parameter goes into the URL; for POST the URL carries no query.
                urlString = String.format("%s?%s", urlString, queryString(enhancedParams));
            }

            // トークンを含むクエリはログに出さない
            SdkLog.debug(TAG, String.format("%s : %s", (method == GET) ? "GET" : "POST", urlString.split("\\?")[0]));
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod(REQUEST_METHOD_NAME[method]);
            // Because gzip is requested explicitly, the response is not unwrapped automatically
            // and is decompressed below when Content-Encoding says gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");

            connection.setDoInput(true);

            if (method == POST) {
                connection.setDoOutput(true);

                // Multipart is used only when both the image bytes and the form key are present;
                // if either is null the POST falls back to a URL-encoded body without the image.
                if ((imageBytes != null) && (formDataKey != null)) {
                    String boundary = createBoundary();
                    // Content-Type must be set before getOutputStream, because opening the output
                    // stream sends the request headers.
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    outputStream = new BufferedOutputStream(connection.getOutputStream());
                    writeMultipartBody(outputStream, enhancedParams, imageBytes, formDataKey, boundary);
                    // Closing here flushes the buffered body; the reference is then nulled so the
                    // finally block does not close it again.
                    outputStream.close();
                    outputStream = null;
                } else {
                    writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream()), "UTF-8"));
                    String body = queryString(enhancedParams);
                    // Only the body length is logged, so parameter values such as tokens stay out
                    // of the log.
                    SdkLog.debug(TAG, "POST BODY : " + body.length() + " chars");
                    writer.write(body);
                    writer.close();
                    writer = null;
                }
            }

            connection.connect();
            // getResponseCode waits for the server's reply; the status decides whether the body is
            // read at all.
            responseCode = connection.getResponseCode();

            // A 401 returns INVALID_TOKEN, and any status of 500 or above other than 503 returns
            // INTERNAL_SERVER_ERROR. In both cases the body is never read and the object is null.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                callback.onResult(RESPONSE_TYPE_INVALID_TOKEN, responseCode, null, null);
                return;
            } else if ((responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) && (responseCode != HttpURLConnection.HTTP_UNAVAILABLE)) {
                callback.onResult(RESPONSE_TYPE_INTERNAL_SERVER_ERROR, responseCode, null, null);
                return;
            }

            InputStream stream = null;
            String contentEncoding = connection.getContentEncoding();
            if ((contentEncoding != null) && contentEncoding.contains("gzip")) {
                try {
                    stream = new GZIPInputStream(connection.getInputStream());
                } catch (IOException ie) {
                    // When the status is an error, getInputStream throws and the error stream is
                    // read instead. If the server sent no error body, getErrorStream is null and
                    // the status's IOException is reported as a client error.
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream == null) {
                        throw ie;
                    }
                    stream = new GZIPInputStream(errorStream);
                }
            } else {
                try {
                    stream = connection.getInputStream();
                } catch (IOException ie) {
                    // getErrorStream returns null when the server sent no body; the status's
                    // IOException is then reported as a client error.
                    stream = connection.getErrorStream();
                    if (stream == null) {
                        throw ie;
                    }
                }
            }
            // The body is decoded as UTF-8 whether it came from the normal stream or the error
            // stream.
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            StringBuffer buffer = new StringBuffer();
            // readLine strips line breaks, so a multi-line body is joined into one line before
            // parsing, which JSON tolerates.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String response = buffer.toString();

            JSONObject object = new JSONObject(response);
            // A 503 with valid JSON becomes MAINTENANCE. Any other status that got this far,
            // including 4xx codes other than 401, becomes ERROR_RESPONSE if the JSON has an
            // "error" key and SUCESS_RESPONSE otherwise.
            if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                callback.onResult(RESPONSE_TYPE_MAINTENANCE, responseCode, object, null);
            } else {
                if (object.has("error")) {
                    callback.onResult(RESPONSE_TYPE_ERROR_RESPONSE, responseCode, object, null);
                } else {
                    callback.onResult(RESPONSE_TYPE_SUCESS_RESPONSE, responseCode, object, null);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult(RESPONSE_TYPE_CLIENT_ERROR, responseCode, null, e);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(RESPONSE_TYPE_CLIENT_ERROR, responseCode, null, e);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object, such as an HTML error page, is reported as
            // maintenance with the placeholder body from maintenanceMessage.
            callback.onResult(RESPONSE_TYPE_MAINTENANCE, responseCode, maintenanceMessage(), null);
        } finally {
            // Cleanup runs on every path, including the early returns after a 401 or 5xx callback,
            // so the connection is always disconnected.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    final void sendByteRequest(@NonNull String urlString, @NonNull final ByteResponseCallback callback) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        ByteArrayOutputStream outputStream = null;
        int responseCode = -1;

        try {
            // Reads a whole resource as bytes with GET; no common parameters are added and the
            // status code is not checked.
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod(REQUEST_METHOD_NAME[GET]);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setDoInput(true);

            connection.connect();
            responseCode = connection.getResponseCode();

            String contentEncoding = connection.getContentEncoding();
            if ((contentEncoding != null) && contentEncoding.contains("gzip")) {
                try {
                    stream = new GZIPInputStream(connection.getInputStream());
                } catch (IOException ie) {
                    // If the input stream cannot be opened, for example on an HTTP error status,
                    // the result is CLIENT_ERROR with the status code already read; the error
                    // stream is not consulted.
                    callback.onResult(RESPONSE_TYPE_CLIENT_ERROR, responseCode, null, ie);
                    return;
                }
            } else {
                try {
                    stream = connection.getInputStream();
                } catch (IOException ie) {
                    callback.onResult(RESPONSE_TYPE_CLIENT_ERROR, responseCode, null, ie);
                    return;
                }
            }


            // An in-memory buffer is used, so the whole response is held in memory before the
            // callback runs.
            outputStream = new ByteArrayOutputStream();
            // 1Kずつ読み込む
            byte[] buffer = new byte[1024];

            while (true) {
                // read returns -1 at end of stream and may return fewer than 1024 bytes, so only
                // the first read bytes of the buffer are copied each time.
                int read = stream.read(buffer);
                if (read < 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // Any status whose input stream opened is reported as SUCESS_RESPONSE, together with
            // that status code.
            callback.onResult(RESPONSE_TYPE_SUCESS_RESPONSE, responseCode, outputStream.toByteArray(), null);
            outputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult(RESPONSE_TYPE_CLIENT_ERROR, responseCode, null, e);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(RESPONSE_TYPE_CLIENT_ERROR, responseCode, null, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    private final String queryString(@NonNull List<Pair<String, String>> params) throws UnsupportedEncodingException {
        List<String> strings = new ArrayList<String>();
        for (Pair<String, String> pair: params) {
            // Only values are percent-encoded; keys are inserted unencoded, so they must already
            // be URL-safe.
            strings.add(
                    String.format("%s=%s"
                            , pair.first
                            , URLEncoder.encode(pair.second, "UTF-8").replace("+", "%20").replace("-", "%2D")
                    )
            );
        }
        return TextUtils.join("&", strings);
    }

    @NonNull
    private final static String createBoundary() {
        StringBuffer sb = new StringBuffer(LENGTH);
        // A fresh generator seeded from getSeed is made on each call; each character then takes an
        // index from 0 to 31, giving a 32-character boundary.
        byte[] seed = SecureRandom.getSeed(LENGTH);
        SecureRandom random = new SecureRandom(seed);
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARACTERS.charAt(random.nextInt(LENGTH)));
        }
        return sb.toString();
    }

    private final static void writeMultipartBody(
            @NonNull OutputStream outputStream
            , @NonNull List<Pair<String, String>> params
            , @NonNull byte[] imageBytes
            , @NonNull String formDataKey
            , String boundary) throws IOException
    {
        // The params come with the common ones (sdk_version, uuid, os_type) already added, as for
        // URL-encoded POSTs.
        for (Pair<String, String> param : params) {
            // Each parameter becomes one part. For boundary "abc" and ("uuid", "x") it writes
            // "--abc", CRLF, the Content-Disposition line, a blank line, "x", CRLF.
            outputStream.write(String.format("--%s", boundary).getBytes());
            outputStream.write(EOL.getBytes());
            outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\"", param.first).getBytes());
            outputStream.write(EOL.getBytes());
            outputStream.write(EOL.getBytes());
            // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
            // values are sent as UTF-8.
            outputStream.write((param.second).getBytes());
            outputStream.write(EOL.getBytes());
        }
        outputStream.write(String.format("--%s", boundary).getBytes());
        outputStream.write(EOL.getBytes());
        // The file part always declares a .png filename built from formDataKey and an image/png
        // type, whatever the bytes really are.
        outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s.png\"", formDataKey, formDataKey).getBytes());
        outputStream.write(EOL.getBytes());
        outputStream.write(String.format("Content-Length: %d", imageBytes.length).getBytes());
        outputStream.write(EOL.getBytes());
        outputStream.write("Content-Type: image/png".getBytes());
        outputStream.write(EOL.getBytes());
        outputStream.write(EOL.getBytes());
        outputStream.write(imageBytes, 0, imageBytes.length);
        outputStream.write(EOL.getBytes());
        // The trailing "--" after the boundary marks the end of the multipart body; without it the
        // server cannot tell where the last part ends.
        outputStream.write(String.format("--%s--", boundary).getBytes());
        outputStream.write(EOL.getBytes());
    }
}
