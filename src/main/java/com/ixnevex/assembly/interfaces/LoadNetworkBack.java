package com.ixnevex.assembly.interfaces;

/**
 * The answer of a server call, on the main thread: Suceess with the filled receiver for a JSON
 * answer, otherData with the text of any other answer, Failure when the request failed.
 */
public interface LoadNetworkBack<T> {
    void Suceess(T result);

    void otherData(String data);

    void Failure(Object error);
}
