/*
 * Concrete request that only makes BaseApiRequest instantiable.
 */
package com.gallador.api;

public class ApiRequest extends BaseApiRequest{


    public ApiRequest(PrepareRequest prepareRequest) {
        super(prepareRequest);
    }
}
