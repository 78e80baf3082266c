/*
 * Runs one HTTP request off the UI thread and hands the response body, as a single trimmed string,
 * to a ResultCallback. The constructor fixes the URL, parameters, method choice and callback.
 * doInBackground calls executeRequest, which stores the body in the result field, and then
 * deliverResult passes that field to the callback. Failures are caught and printed, so the
 * callback then receives null.
 */
package com.valtavo.limevpn.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ApiRequestTask extends AsyncTask<Object, String, Void>
{
    private ResultCallback callback = null;
    /**
     * Written by executeRequest and read by deliverResult, so the request must finish before
     * delivery; it stays null when the request fails.
     */
    private String result = null;
    private String url = null;
    private List<NameValuePair> params = null;
    /**
     * True sends params as a form body by POST; false issues a GET to url alone and params are not
     * sent.
     */
    private boolean usePost = false;

    public ApiRequestTask(String url, List<NameValuePair> params, boolean usePost, ResultCallback callback)
    {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.usePost = usePost;
    }

    @Override
    protected void onPreExecute() {}

    /**
     * Returns true in every case, including after a caught exception, so doInBackground always
     * delivers whatever result holds.
     */
    private boolean executeRequest()
    {
        try {
            if(usePost)
            {
                result = performPost(url, params);
            }
            else
            {
                result = performGet(url);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Called from doInBackground, so the callback runs on the worker thread, not the UI thread.
     */
    protected  void deliverResult()
    {
        callback.onResult(result);
    }

    private String performGet(String url) {
        URL api = null;
        HttpURLConnection con = null;
        BufferedReader reader;

        String inputLine = "";
        String result = null;
        StringBuffer response = new StringBuffer();

        try {
            api = new URL(url);

            System.out.println("url+++++++" + api);
            con = (HttpURLConnection) api.openConnection();

            InputStream inputStream = con.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // Lines are appended without separators, so a body of "a\nb" becomes "ab" before
            // trimming.
            while((inputLine = reader.readLine()) != null)
            {
                response.append(inputLine);
            }
            result = response.toString().trim();

            reader.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(con != null)
            {
                con.disconnect();
            }
        }
        return result;
    }

    @Override
    protected Void doInBackground(Object... objects)
    {
        if(executeRequest())
        {
            deliverResult();
        }
        return null;
    }

    private String performPost(String url, List<NameValuePair> params) throws IOException
    {
        InputStream inputStream = null;
        String result = null;
        HttpURLConnection con = null;
        BufferedReader bufReader;
        StringBuffer response = new StringBuffer();
        String inputLine = "";

        try {
            URL urlObj = new URL(url);
            con = (HttpURLConnection) urlObj.openConnection();

            // Both connect and read time out after 60 seconds; the GET path sets no timeouts.
            int timeoutInMs = 60000;
            con.setReadTimeout(timeoutInMs);
            con.setConnectTimeout(timeoutInMs);
            con.setRequestMethod("POST");

            con.setDoInput(true);
            con.setDoOutput(true);

            // The encoded body is written and the writer closed before the response stream is
            // opened.
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(buildQuery(params));
            writer.flush();
            writer.close();
            os.close();

            con.connect();
            inputStream = con.getInputStream();
            bufReader = new BufferedReader(new InputStreamReader(inputStream));

            while((inputLine = bufReader.readLine()) != null)
            {
                response.append(inputLine);
            }
            result = response.toString().trim();

            bufReader.close();

        } catch (Exception e) {
            // Any failure here is only logged, leaving result null for the caller.
            Log.d(("Exception while fetching data"), e.toString());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            con.disconnect();
        }

        return result;
    }

    /**
     * Joins pairs as form-encoded UTF-8 with & between them; for ("q","a b") and ("id","7") it
     * yields "q=a+b&id=7", and an empty list yields an empty string.
     */
    private String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
