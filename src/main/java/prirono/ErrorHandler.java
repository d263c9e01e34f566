/*
 * Callback that receives a Throwable reported as an error.
 */
package prirono;

public interface ErrorHandler {

    void onError(Throwable t);
}
