/*
 * Sends form-encoded POST requests and returns the reply text; LoginActivity calls it from an
 * AsyncTask background thread.
 */
package com.velvovel.pep.ceres;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterUserClass {

    /**
     * POSTs the map form-encoded and returns the reply's text, or "" when the request fails.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder responseOutput = new StringBuilder();
        try {
            StringBuilder urlParameters = new StringBuilder();
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (urlParameters.length() > 0) {
                    urlParameters.append("&");
                }
                // Each key and value is URL-encoded as UTF-8, and pairs are joined with "&". For
                // example, {"username": "a b", "password": "x&y"} gives
                // username=a+b&password=x%26y, though HashMap order may put the pairs either way
                // round.
                urlParameters.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough because the encoded
            // text is plain ASCII.
            dStream.writeBytes(urlParameters.toString());
            dStream.flush();
            dStream.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, so the caller gets the reply as one line.
                responseOutput.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseOutput.toString();
    }
}
