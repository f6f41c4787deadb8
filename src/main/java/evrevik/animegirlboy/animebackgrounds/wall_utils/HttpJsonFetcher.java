package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.util.Log;

import h.a.a.w;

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
     * These fields are static, so they are shared by every instance and keep the last call's
     * values between calls.
     */
    private static String responseText = "";
    private static JSONObject responseJson = null;
    private static InputStream responseStream;

    // Function using HTTP POST & GET method to call service and get JSON.
    public JSONObject requestJson(String postJson, String method, List<w> jsonParam) {

        // Failures are only printed, not rethrown, so execution always goes on to reading the
        // stream.
        try {

            // The method match is exact and case-sensitive. A null method throws, and the broad
            // catch below logs it.
            if (method.equals("POST")) {
                // Request POST data from URL
                h.a.a.l0.h.b_2 httpClient = new h.a.a.l0.h.h_2();
                h.a.a.h0.n.b_2 httpPost = new h.a.a.h0.n.e_2(postJson);
                httpPost.u(new h.a.a.h0.m.a_2(jsonParam));
                responseStream = httpClient.u(httpPost).b().e();

            } else if (method.equals("GET")) {
                // request method is GET
                h.a.a.l0.h.b_2 httpClient = new h.a.a.l0.h.h_2();
                String paramString = h.a.a.h0.q.c_2.b(jsonParam, "utf-8");
                // For GET, postJson holds the URL, and the encoded parameters are appended after
                // "?".
                postJson += "?" + paramString;
                responseStream = httpClient.u(new h.a.a.h0.n.c_2(postJson)).b().e();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (h.a.a.h0.d_2 e) {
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
