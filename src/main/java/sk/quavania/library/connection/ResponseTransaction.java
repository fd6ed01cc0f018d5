/*
 * Collects the Responses of one RequestTransaction in arrival order. PortalLibrary compares their
 * count with the transaction's requests and hands them to a TransactionCallback together. It is
 * Parcelable.
 */
package sk.quavania.library.connection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResponseTransaction implements Parcelable {
    public static final Creator<ResponseTransaction> CREATOR = new Creator<ResponseTransaction>() {
        @Override
        public ResponseTransaction createFromParcel(Parcel in) {
            return new ResponseTransaction(in);
        }

        @Override
        public ResponseTransaction[] newArray(int size) {
            return new ResponseTransaction[size];
        }
    };
    private RequestTransaction requestTransaction;
    private ArrayList<Response> responses;

    public ResponseTransaction(RequestTransaction requestTransaction) {
        this.responses = new ArrayList<>();
        this.requestTransaction = requestTransaction;
    }

    protected ResponseTransaction(Parcel in) {
        this.requestTransaction = in.readParcelable(RequestTransaction.class.getClassLoader());
        this.responses = in.createTypedArrayList(Response.CREATOR);
    }

    /**
     * Leaves requestTransaction null; only the other constructors set it.
     */
    public ResponseTransaction() {
        this.responses = new ArrayList<>();
    }

    public void addResponse(Response response) {
        this.responses.add(response);
    }

    public RequestTransaction getRequestTransaction() {
        return this.requestTransaction;
    }

    /**
     * Returns the live list that addResponse appends to; its size is what PortalLibrary checks for
     * completion.
     */
    public ArrayList<Response> getResponses() {
        return this.responses;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the request transaction, then the responses; the Parcel constructor reads them in the
     * same order, rebuilding the responses with Response.CREATOR.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.requestTransaction, flags);
        dest.writeTypedList(this.responses);
    }
}
