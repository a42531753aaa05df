// Stand-in for ML Kit's MlKitException: an error with ML Kit's status code (200 module missing,
// 201 scan cancelled, 207 Play services too old).
package errors;

public final class CodedException extends Exception {
    public final int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }
}
