package sk.quavania.library.connection;

import android.util.Base64;
import android.util.Log;

import g.a0;
import g.u;
import g.v;
import g.y;
import g.z;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/**
 * Runs one call for a Request and keeps its status code and body for the caller to read
 * afterwards. Calling execute again repeats the call and overwrites both.
 */
public class RequestSender {
    /**
     * Used in seconds for all three timeouts set in execute.
     */
    public static final int CONNECTION_TIMEOUT = 60;

    public static final u JSON
            = u.d("application/json; charset=utf-8");

    Request request;
    private int responseCode;
    private String responseBody;

    public RequestSender(Request r) {
        this.request = r;
    }

    /**
     * Reads the whole file into memory before encoding. Base64.DEFAULT output contains line
     * breaks.
     */
    private String encodeFileToBase64(String filepath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filepath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String encodedString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encodedString;
    }

    private z buildRequestBody(){
        // The body is the request path with its placeholders substituted, not the URL. When that
        // is null, an empty string is sent.
        String data = buildUrl();
        if (data != null) {
            return z.c(JSON, data);
        }
        else {
            return z.c(JSON, "");
        }
    }

    private void configureRequest(y.a_2 requestBuilder){
        requestBuilder.l(request.getUrl());
        // Method codes 1 to 5 each select a different builder call, and 2 to 5 carry the built
        // body. Any other code adds no method call.
        switch (request.getMethod()) {
            case 1:
                requestBuilder.d();
                break;
            case 2:
                requestBuilder.i(buildRequestBody());
                break;
            case 3:
                requestBuilder.c(buildRequestBody());
                break;
            case 4:
                requestBuilder.j(buildRequestBody());
                break;
            case 5:
                requestBuilder.h(buildRequestBody());
                break;
        }

        // Headers are copied unchanged after the method, one call per key.
        for (String key : request.getHeaders().keySet()) {
            requestBuilder.a(key, request.getHeaders().get(key));
        }
    }

    public void execute() {
        String response = null;
        // Stays 0 when the call throws before a status is read. RequestTask turns 0 into -1, "no
        // response".
        int responseCode = 0;

        v.b_2 clientBuilder = new v.b_2();
        clientBuilder.b(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.d(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.c(CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        final v client = clientBuilder.a();

        y.a_2 requestBuilder = new y.a_2();
        configureRequest(requestBuilder);



        final y httpRequest = requestBuilder.b();
        try {

            a0 httpResponse = client.v(httpRequest).n();

            responseCode = httpResponse.g();
            if (httpResponse.c() != null) {
                response = httpResponse.c().A();
            }
        }
        catch (SSLException e) {
            // Reported as 500 so the retry loop in RequestTask makes another attempt.
            responseCode = 500;
            Log.e("Connection", "SSL Exception on address: \n" + request.getUrl());
        } catch (IOException e) {
            Log.e("Connection", "Exception on address: \n" + request.getUrl());
            Log.e("Connection", "responseCode: \n" + responseCode);
            Log.e("Connection", "response: \n" + response);
            e.printStackTrace();
        }
        finally {
            // Runs on failure too, so the result of an earlier attempt is overwritten.
            setResult(responseCode, response);
        }
    }

    /**
     * Each param key is a placeholder in the path, and its value is a file path. The first
     * occurrence of the key is replaced by the file's Base64 text, e.g. path {"photo":"IMG"} with
     * IMG → /sdcard/a.jpg becomes {"photo":"<base64 of a.jpg>"}.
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
