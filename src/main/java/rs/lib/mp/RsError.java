package rs.lib.mp;

public class RsError {
    public final String id;
    public final String message;
    public final String details;

    public RsError(String id, String message, String details) {
        this.id = id;
        this.message = message;
        this.details = details;
    }

    public RsError(String id, String message) {
        this(id, message, null);
    }

    @Override
    public String toString() {
        return id + ": " + message + (details != null ? " (" + details + ")" : "");
    }
}
