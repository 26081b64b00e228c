package callback.functions;

import functional.FunctionType;

/**
 * Represents a function with no arguments.
 */
public interface Function0 extends FunctionType {

    /**
     * Invokes the function.
     *
     * @return the result of the function invocation
     */
    Object invoke();

}
