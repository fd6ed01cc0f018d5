/*
 * Jackson target for the server's response envelope: a success flag, a message, a status and a
 * payload of type T. JSON keys are matched through the capitalized names on the setters, and
 * unknown keys are ignored.
 */
package sk.quavania.library.connection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseObject<T> {
    boolean succedded;
    String message;
    ResultStatus resultStatus;
    T returnedObject;

    public ResponseObject() {}

    public String getMessage() {
        return message;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public T getReturnedObject() {
        return returnedObject;
    }

    public boolean getSuccedded() {
        return succedded;
    }

    @JsonProperty("Message")
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Takes the raw string, so any value not named in ResultStatus, and a null, become
     * ResultStatus.Unknown instead of failing deserialization.
     */
    @JsonProperty("ResultStatus")
    public void setResultStatus(String resultStatus) {
        try {
            this.resultStatus = ResultStatus.valueOf(resultStatus);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.resultStatus = ResultStatus.Unknown;
        }
    }

    /**
     * What T becomes depends on the type given to Jackson; with Parser.parseResponseObject it is
     * the requested class.
     */
    @JsonProperty("ReturnedObject")
    public void setReturnedObject(T returnedObject) {
        this.returnedObject = returnedObject;
    }

    @JsonProperty("Succeeded")
    public void setSuccedded(boolean succedded) {
        this.succedded = succedded;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

}
