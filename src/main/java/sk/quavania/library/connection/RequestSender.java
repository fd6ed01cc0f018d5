/*
 * Runs one Request synchronously with OkHttp and stores the resulting HTTP status and body for the
 * getters. execute builds a client with equal connect, write and read timeouts, maps the request's
 * numeric method to an HTTP verb, and adds its headers. For methods that carry a body, the body is
 * buildUrl's output sent as JSON. buildUrl replaces each param name found in the request path with
 * the Base64 text of the file its value points to. If building fails, the result is code 0 with a
 * null body; SSL errors during the call give code 500.
 */
package sk.quavania.library.connection;

import android.util.Base64;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

public class RequestSender {
    /**
     * In seconds, used for each of the connect, write and read timeouts.
     */
    public static final int CONNECTION_TIMEOUT = 60;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    Request request;
    private int responseCode;
    private String responseBody;

    public RequestSender(Request r) {
        this.request = r;
    }

    /**
     * Reads the whole file into memory before encoding. Base64.DEFAULT inserts line breaks into
     * the output. An open or read failure becomes an IllegalStateException, which execute catches
     * while configuring the request.
     */
    private String encodeFileToBase64(String filepath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filepath);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Cannot open file: " + filepath, e);
        }
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            throw new IllegalStateException("Cannot read file: " + filepath, e);
        }
        String encodedString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encodedString;
    }

    /**
     * Sends buildUrl's result as the JSON body, or an empty body when it returns null.
     */
    private RequestBody buildRequestBody(){
        String data = buildUrl();
        if (data != null) {
            return RequestBody.create(JSON, data);
        }
        else {
            return RequestBody.create(JSON, "");
        }
    }

    private void configureRequest(okhttp3.Request.Builder requestBuilder){
        requestBuilder.url(request.getUrl());
        // Methods 1 to 5 map to GET, POST, DELETE, PUT and PATCH. Any other value leaves the
        // OkHttp builder's default method, which is GET.
        switch (request.getMethod()) {
            case 1:
                requestBuilder.get();
                break;
            case 2:
                requestBuilder.post(buildRequestBody());
                break;
            case 3:
                requestBuilder.delete(buildRequestBody());
                break;
            case 4:
                requestBuilder.put(buildRequestBody());
                break;
            case 5:
                requestBuilder.patch(buildRequestBody());
                break;
        }

        for (String key : request.getHeaders().keySet()) {
            requestBuilder.addHeader(key, request.getHeaders().get(key));
        }
    }

    public void execute() {
        // These locals shadow the fields. Only setResult writes the fields, which the getters then
        // read.
        String response = null;
        int responseCode = 0;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        final OkHttpClient client = clientBuilder.build();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        try {
            configureRequest(requestBuilder);
        } catch (IllegalStateException e) {
            Log.e("Connection", "Could not build request for address: \n" + request.getUrl(), e);
            setResult(responseCode, response);
            return;
        }



        final okhttp3.Request httpRequest = requestBuilder.build();
        try {

            okhttp3.Response httpResponse = client.newCall(httpRequest).execute();

            responseCode = httpResponse.code();
            if (httpResponse.body() != null) {
                // string() reads the whole body into memory and closes it.
                response = httpResponse.body().string();
            }
        }
        catch (SSLException e) {
            // An SSL failure is reported as 500, so RequestTask's retry loop tries it again. Other
            // IOExceptions leave code 0, which RequestTask maps to "no response" and does not
            // retry.
            responseCode = 500;
            Log.e("Connection", "SSL Exception on address: \n" + request.getUrl());
        } catch (IOException e) {
            Log.e("Connection", "Exception on address: \n" + request.getUrl());
            Log.e("Connection", "responseCode: \n" + responseCode);
            Log.e("Connection", "response: \n" + response);
            e.printStackTrace();
        }
        finally {
            // Runs whether or not an exception was caught, so the fields always hold this
            // attempt's outcome.
            setResult(responseCode, response);
        }
    }

    /**
     * For example, a path of {"img":"PHOTO"} with the param PHOTO mapped to a file path becomes
     * {"img":"<base64 of that file>"}. Only the first occurrence of each name is replaced.
     */
    protected String buildUrl() {
        if (request.getParams() == null || request.getParams().size() == 0) {
            return request.getPath();
        }
        else {
            StringBuilder builder = new StringBuilder(request.getPath());
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                String paramName = param.getKey();
                String filePath = param.getValue();
                builder.replace(builder.indexOf(paramName), builder.indexOf(paramName) + paramName.length(), encodeFileToBase64(filePath));
            }
            return builder.toString();
        }
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    protected void setResult(int status, String responseBody) {
        this.responseCode = status;
        this.responseBody = responseBody;
    }
}
