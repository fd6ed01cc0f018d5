/*
 * Describes one call: its URL, code, method, parameter and header maps, the class the answer maps
 * to, and an id, all carried across processes as a Parcelable. PortalLibrary and RequestService
 * use Request objects as HashMap keys, so equals and hashCode decide how responses are routed
 * back. The field order in writeToParcel and the Parcel constructor must also match.
 */
package sk.quavania.library.connection;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.UUID;

public class Request implements Parcelable {
    private String url;
    private String path;
    private int code;
    private int method = 1;
    private HashMap<String, String> params = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private Class<? extends Object> responseClass;
    private boolean cached;
    /**
     * A fresh random UUID for each constructed instance; it survives parceling and is the only
     * input to hashCode.
     */
    private String id;
    private Bundle extras;
    /**
     * Must name a StateHolder subclass with a constructor taking a Response; parse instantiates it
     * by reflection.
     */
    private Class<? extends StateHolder> parserClass;
    private String tag;
    private boolean noRetry;

    /**
     * Every constructor draws a new id, so two Requests built with the same arguments hash
     * differently.
     */
    public Request(String url, Class<? extends Object> responseClass) {
        this.url = url;
        this.responseClass = responseClass;
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both together.
     */
    protected Request(Parcel in) {
        code = in.readInt();
        url = in.readString();
        method = in.readInt();
        path = in.readString();
        params = (HashMap<String, String>) in.readSerializable();
        headers = (HashMap<String, String>) in.readSerializable();
        responseClass = (Class<? extends Object>) in.readSerializable();
        cached = in.readByte() != 0;
        id = in.readString();
        extras = in.readBundle();
        parserClass = (Class<? extends StateHolder>) in.readSerializable();
        tag = in.readString();
        noRetry = in.readInt() != 0;
    }

    /**
     * Android uses CREATOR to rebuild a Request from a Parcel, as happens when RequestService
     * reads the "request" extra.
     */
    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public void addParam(String key, String value) {
        headers.put(key, value);
    }

    public void addParams(HashMap<String, String> parameters) {
        headers.putAll(parameters);
    }

    public Request(String url, int code, Class<? extends Object> responseClass) {
        this.url = url;
        this.code = code;
        this.responseClass = responseClass;
        this.id = UUID.randomUUID().toString();
    }

    public Request(String url, int code, int method, Class<? extends Object> responseClass) {
        this.url = url;
        this.code = code;
        this.method = method;
        this.responseClass = responseClass;
        this.id = UUID.randomUUID().toString();
    }

    public Request(String url, Class<? extends Object> responseClass, boolean cached) {
        this.url = url;
        this.responseClass = responseClass;
        this.cached = cached;
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Leaves responseClass null and code 0.
     */
    public Request(String url, boolean noRetry) {
        this.url = url;
        this.noRetry = noRetry;
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Appends key=value as given, with no encoding; for example, "/items" becomes "/items?page=2",
     * and a second call gives "/items?page=2&size=10". A '?' anywhere in the URL selects the '&'
     * form.
     */
    public void appendQuery(String key, String value) {
        if (!this.url.contains("?"))
            this.url += "?" + key + "=" + value;
        else
            this.url += "&" + key + "=" + value;
    }

    public String getPath() {
        return path;
    }


    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || o.getClass() != Request.class)
            return false;
        Request request = (Request) o;
        if (this.code != request.code)
            return false;

        if (!this.url.equals(request.url))
            return false;

        return true;
    }

    /**
     * The hash comes from id alone, so a HashMap finds an entry only for an object with the same
     * id, such as a copy read back from a Parcel, which then also passes equals on code and url.
     */
    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public String getTag() {
        return tag;
    }

    public boolean isCached() {
        return cached;
    }

    public Class<? extends Object> getResponseClass() {
        return responseClass;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasParser() {
        return this.parserClass != null;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getMethod() {
        return method;
    }

    public boolean isNoRetry() {
        return noRetry;
    }

    /**
     * Call only when hasParser is true, because a null parserClass is not caught. Reflection
     * failures print a stack trace and return null.
     */
    public Bundle parse(Response r) {
        try {
            Constructor constructor = this.parserClass.getDeclaredConstructor(Response.class);
            StateHolder holder = (StateHolder) constructor.newInstance(r);
            return holder.toBundle();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setNoRetry(boolean noRetry) {
        this.noRetry = noRetry;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * cached is written as a byte and noRetry as an int; the reader must use the same widths.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(url);
        dest.writeInt(method);
        dest.writeString(path);
        dest.writeSerializable(params);
        dest.writeSerializable(headers);
        dest.writeSerializable(responseClass);
        dest.writeByte((byte) (cached ? 1 : 0));
        dest.writeString(id);
        dest.writeBundle(extras);
        dest.writeSerializable(parserClass);
        dest.writeString(tag);
        dest.writeInt(noRetry ? 1 : 0);
    }
}
