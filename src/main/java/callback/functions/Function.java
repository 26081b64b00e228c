package callback.functions;

/**
 * Function type without a declared invoke method.
 */
public interface Function extends kotlin.Function {

}
