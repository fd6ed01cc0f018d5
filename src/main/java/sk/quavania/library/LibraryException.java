/*
 * Unchecked exception whose message is the fixed text of an ErrorType constant instead of a
 * caller-supplied string; getMessage reads it from the stored type, and PortalLibrary.getInstance
 * throws it with LibraryNotCreated while no instance exists.
 */
package sk.quavania.library;

public class LibraryException extends RuntimeException {
    public static enum ErrorType {
        LibraryNotCreated("Quavania library not created"),
        LibraryAlreadyCreated("Quavania library already created"),
        BadCreateMethod("Use create method with builder."),
        Unknown("Unknown error");
        private String message;

         ErrorType(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }
    }

    private ErrorType error;

    public LibraryException(ErrorType error) {
        this.error = ErrorType.Unknown;
        this.error = error;
    }

    @Override
    public String getMessage() {
        return this.error.getMessage();
    }
}
