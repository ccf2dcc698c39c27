// Stand-in for androidx.room:room-rxjava2 2.2.x EmptyResultSetException (not served at 2.2.x).
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
