/*
 * Default answers for how an error is treated: an empty description, retryable only for
 * RetryableError instances, never fatal and always reported.
 */
package prirono;

public abstract class ExceptionPolicy {

public String describe(ErrorInfo info, ErrorContext context, Location location, Runnable exceptionTask, Details details){
  return "";
}

public boolean isRetryable(ErrorInfo info){
  return info instanceof RetryableError;
}

public boolean isFatal(ErrorInfo info){
  return false;
}

public boolean shouldReport(ErrorInfo info){
  return true;
}

}
