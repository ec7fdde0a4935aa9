/*
 * Callback reporting success or failure of an operation with untyped payloads.
 */
package com.ixmelia.doting.interfacer;

public interface OperationStatListen {

    void onSuccess(Object obj);

    void onFail(Object obj);


}
