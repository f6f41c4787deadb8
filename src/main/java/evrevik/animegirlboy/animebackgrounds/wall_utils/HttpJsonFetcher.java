package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonFetcher {

    /**
     * These fields are static, so they are shared by every instance; each call starts them afresh,
     * so a failed call gives null, not the answer before it.
     */
    private static String responseText = "";
    private static JSONObject responseJson = null;
    private static InputStream responseStream;

    // Function using HTTP POST & GET method to call service and get JSON.
    public JSONObject requestJson(String url, String method, List<NameValuePair> params) {
        responseStream = null;
        responseText = "";
        responseJson = null;

        // Failures are only printed, not rethrown, so execution always goes on to reading the
        // stream.
        try {

            // The method match is exact and case-sensitive. A null method throws, and the broad
            // catch below logs it.
            if (method.equals("POST")) {
                // Request POST data from URL
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                responseStream = httpClient.execute(httpPost).getEntity().getContent();

            } else if (method.equals("GET")) {
                // request method is GET
                DefaultHttpClient httpClient = new DefaultHttpClient();
                String paramString = URLEncodedUtils.format(params, "utf-8");
                // For GET, the encoded parameters are appended to the URL after
                // "?".
                url += "?" + paramString;
                responseStream = httpClient.execute(new HttpGet(url)).getEntity().getContent();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so line endings become "\n". The trailing newline
                // does not affect JSON parsing.
                sb.append(line + "\n");
            }

            responseStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // Parse String to JSON Object
        try {
            // The body must be a top-level JSON object. An array or empty body throws
            // JSONException, which is only logged.
            responseJson = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        // Return JSON Object
        return responseJson;
    }
}
