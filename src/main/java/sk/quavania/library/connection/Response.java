/*
 * Result of one Request: the request itself, status, body, code and extras, passed back from
 * RequestService as a Parcelable.
 */
package sk.quavania.library.connection;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
    /**
     * Not written to the Parcel, so a copy read back from a Parcel has it null.
     */
    protected ResponseObject resultObject;
    protected Request request;
    /**
     * Starts at 0, and this class has no setter for it; only the Parcel constructor, subclasses or
     * same-package code can change it.
     */
    protected int status = 0;
    protected String body;
    protected int code;

    private Bundle extras;

    public Response() {
    }

    public Request getRequest() {
        return request;
    }

    public String getBody() {
        return body;
    }

    public int getStatus() {
        return status;
    }

    public ResponseObject getResultObject() {
        return resultObject;
    }

    public int getCode() {
        return code;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the request is rebuilt through
     * Request's own CREATOR.
     */
    public Response(Parcel in) {
        request = in.readParcelable(Request.class.getClassLoader());
        status = in.readInt();
        body = in.readString();
        code = in.readInt();
        extras = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(request, 0);
        dest.writeInt(status);
        dest.writeString(body);
        dest.writeInt(code);
        dest.writeBundle(extras);
    }
}
