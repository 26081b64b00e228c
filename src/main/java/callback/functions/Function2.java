package callback.functions;

/**
 * Represents a function with two arguments.
 */
public interface Function2 extends kotlin.Function {

    /**
     * Invokes the function with the specified arguments.
     *
     * @param p1 the first argument
     * @param p2 the second argument
     * @return the result of the function invocation
     */
    Object invoke(Object p1, Object p2);

}
