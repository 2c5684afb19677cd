/*
 * Sends GET or POST requests and turns the reply into a PwskHttpResponse. Each method makes up to
 * three attempts: an HTTP status of 400 or more returns at once with that status as the result, a
 * thrown exception records its message, waits 200 ms and tries again, and a readable body is
 * parsed as JSON by PwskHttpResponse. After three failed attempts the result is -1 with the first
 * recorded message, so failures come back as a response object rather than an exception.
 */
package pl.com.rennemex.android.pwsk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class PwskHttpHelper {

    public static final String TAG = "PwskHttpHelper";

    /**
     * timeout is in milliseconds and goes to setConnectTimeout, so it bounds connecting only.
     */
    public static PwskHttpResponse getHttpContent(int timeout, String pwskWebService) throws Exception {
        int maxRetries = 3;
        int retryCount = 0;

        ArrayList<String> errorMessages = new ArrayList<>();

        while (retryCount < maxRetries) {
            retryCount++;
            HttpURLConnection con = null;
            try {
                PwskTracer.logHTTP(TAG, "Request: " + pwskWebService);

                // A malformed URL throws here on every attempt, so it uses all three tries and the
                // 200 ms pauses before giving up.
                URL url = new URL(pwskWebService);

                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(timeout);
                con.setRequestProperty("content-type", "text/plain; charset=utf-8");
                con.setRequestMethod("GET");
                con.setDoInput(true);

                // getResponseCode sends the request and waits for the status line; the body is
                // read only when the status is below 400.
                int code = con.getResponseCode();

                // ---------------------------------------------------------
                // Obsługa błędów HTTP (bez throw!) — zwracamy PwskHttpResponse
                // ---------------------------------------------------------
                if (code >= 400) {
                    PwskHttpResponse errorResponse = new PwskHttpResponse();
                    errorResponse.setResult(code);
                    errorResponse.setMessage(code + ": " + con.getResponseMessage());
                    PwskTracer.logHTTP(TAG, "Response: " + errorResponse.toString());
                    return errorResponse;
                }

                // ---------------------------------------------------------
                // Odczyt treści
                // ---------------------------------------------------------
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {

                    StringBuilder response = new StringBuilder();
                    String responseLine;

                    while ((responseLine = br.readLine()) != null) {
                        // Lines are trimmed and joined with no separator, so line breaks and
                        // indentation vanish; JSON still parses, but plain text loses its line
                        // structure.
                        response.append(responseLine.trim());
                    }

                    String finalResponse = response.toString().trim();
                    PwskTracer.logHTTP(TAG, "Response: " + finalResponse);

                    // A body that is not JSON becomes result -1 with the parser's message, and no
                    // further attempt is made.
                    return new PwskHttpResponse(finalResponse);
                }

            } catch (Exception e) {
                // przechowujemy błąd w liście i ponawiamy próbę
                String errMsg = e.getMessage();
                if (errMsg != null) {
                    // Exceptions with a null message are not recorded, so the fixed text below can
                    // appear even after real failures.
                    errorMessages.add(errMsg);
                }
                // nieznaczne opóźnienie przed kolejną próbą
                try { Thread.sleep(200); } catch (InterruptedException ignored) {}
            } finally {
                // Also runs after the returns, so each attempt's connection is released whether it
                // succeeded, got an error status or threw.
                if (con != null) con.disconnect();
            }
        }

        // jak po wszystkich próbach nadal błąd
        PwskHttpResponse errorResponse = new PwskHttpResponse();
        errorResponse.setResult(-1);
        if (errorMessages.isEmpty()) {
            errorResponse.setMessage("Maximum retries reached. No specific error messages captured.");
        } else {
            // Only the first failure's message is reported; later ones stay in the list unused.
            errorResponse.setMessage(errorMessages.get(0));
        }
        PwskTracer.logHTTP(TAG, "Response: " + errorResponse.getMessage());
        return errorResponse;
    }

    /**
     * Same retry and result rules as getHttpContent; a non-empty body is written as UTF-8 text
     * before the status is read.
     */
    public static PwskHttpResponse postHttpContent(int timeout, String pwskWebService, String httpBodyContent) throws Exception {
        int maxRetries = 3;
        int retryCount = 0;
        ArrayList<String> errorMessages = new ArrayList<>();

        while (retryCount < maxRetries) {
            retryCount++;
            HttpURLConnection con = null;
            try {
                PwskTracer.logHTTP(TAG, "request: " + pwskWebService);
                URL url = new URL(pwskWebService);
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(timeout);

                con.setRequestProperty("content-type", "text/plain; charset=utf-8");
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // bez treści żądania kod odpowiedzi nie jest sprawdzany
                int code = 200;

                // Writing and closing the output stream has to come before getResponseCode,
                // because the body can no longer be written once the status has been requested.
                if (httpBodyContent != null && !httpBodyContent.isEmpty()) {
                    PwskTracer.logHTTP(TAG, "body: " + httpBodyContent);
                    try (OutputStream os = con.getOutputStream();
                         BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {

                        wr.write(httpBodyContent);
                        wr.flush();
                    }
                    code = con.getResponseCode();
                }

                // ========================
                // 1) obsługa błędów (bez throw!)

                if (code >= 400) {
                    PwskHttpResponse errorResponse = new PwskHttpResponse();
                    errorResponse.setResult(code);
                    errorResponse.setMessage(code + ": " + con.getResponseMessage());
                    PwskTracer.logHTTP(TAG, "response" + errorResponse.toString());
                    return errorResponse;
                }

                // ========================
                // 2) odczyt odpowiedzi

                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))){

                    // With no body the request is first sent by getInputStream above, which throws
                    // IOException on an error status, so that case goes through the retry path
                    // instead of the status check.
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        // Unlike the GET path, lines are not trimmed one by one; only the joined
                        // text is trimmed, and line breaks are still dropped.
                        response.append(responseLine);
                    }
                    String finalResponse = response.toString().trim();
                    PwskTracer.logHTTP(TAG, "response: " + finalResponse);
                    return new PwskHttpResponse(finalResponse);
                }
            } catch (Exception e) {
                // przechowujemy błąd w liście i ponawiamy próbę
                String errMsg = e.getMessage();
                if (errMsg != null) {
                    errorMessages.add(errMsg);
                }
                // nieznaczne opóźnienie przed kolejną próbą
                try { Thread.sleep(200); } catch (InterruptedException ignored) {}
            } finally {
                if (con != null) con.disconnect();
            }
        }

        // jak po wszystkich próbach nadal błąd
        PwskHttpResponse errorResponse = new PwskHttpResponse();
        errorResponse.setResult(-1);
        if (errorMessages.isEmpty()) {
            errorResponse.setMessage("Maximum retries reached. No specific error messages captured.");
        } else {
            errorResponse.setMessage(errorMessages.get(0));
        }
        PwskTracer.logHTTP(TAG, "Response: " + errorResponse.getMessage());
        return errorResponse;
    }

}
