/*
 * Groups Requests that PortalLibrary sends together and reports through one callback, and carries
 * them, with an int id, across a Parcel.
 */
package sk.quavania.library.connection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class RequestTransaction implements Parcelable {
    public static final Creator<RequestTransaction> CREATOR = new Creator<RequestTransaction>() {
        @Override
        public RequestTransaction createFromParcel(Parcel in) {
            return new RequestTransaction(in);
        }

        @Override
        public RequestTransaction[] newArray(int size) {
            return new RequestTransaction[size];
        }
    };
    private ArrayList<Request> requests;
    /**
     * No constructor sets it, so it is 0 until setId is called.
     */
    private int id;

    public RequestTransaction() {
        this.requests = new ArrayList<>();
    }

    public RequestTransaction(Request... requests) {
        this.requests = new ArrayList<>();
        // The varargs array is copied into a new list, so later changes to the array do not reach
        // the transaction.
        this.requests.addAll(Arrays.asList(requests));
    }

    protected RequestTransaction(Parcel in) {
        this.requests = in.createTypedArrayList(Request.CREATOR);
        this.id = in.readInt();
    }

    public void addRequest(Request r) {
        this.requests.add(r);
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the live list. PortalLibrary compares its size with the number of responses to
     * decide completion, so requests added after sending change that count.
     */
    public ArrayList<Request> getRequests() {
        return this.requests;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.requests);
        dest.writeInt(this.id);
    }
}
