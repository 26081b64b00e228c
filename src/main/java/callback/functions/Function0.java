package callback.functions;

/**
 * Represents a function with no arguments.
 */
public interface Function0 extends kotlin.Function {

    /**
     * Invokes the function.
     *
     * @return the result of the function invocation
     */
    Object invoke();

}
