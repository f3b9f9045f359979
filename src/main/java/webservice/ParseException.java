/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package webservice;

public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }
}
