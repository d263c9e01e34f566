package prirono;

/** Holds a result and can make a copy of itself with another result. */
public interface ResultHolder extends PrioritizedTask {
    Object getResult();

    ResultHolder withResult(Object result);
}
