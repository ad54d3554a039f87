package iaik.esi.sva.exception;

/**
 * ValidationException
 * Thrown when a validation can't be carried out.
 */
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
