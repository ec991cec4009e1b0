/*
 * Single-method callback that hands one result of type T back to its caller.
 */
package common;

public interface Response_string<T> {
    public void OnRead_response(T result);
}
