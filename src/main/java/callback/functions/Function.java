package callback.functions;

import functional.FunctionType;

/**
 * Function type without a declared invoke method.
 */
public interface Function extends FunctionType {

}
