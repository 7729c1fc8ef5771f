/*
 * Retrofit endpoint declarations for the TMS: each call POSTs its map as a JSON body and emits a
 * TmsRespond wrapping a list, one for waybill templates and one for new orders.
 */
package com.qd.biz.rest;

import com.qd.api.json.TmsNoItem;
import com.qd.api.json.TmsmubanItem;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The TMS's waybill templates and orders. */
public interface Service {
    @POST("getVehOrderTemplate")
    Observable<TmsRespond<List<TmsmubanItem>>> getVehOrderTemplate(@Body Map<String, Object> map);

    @POST("addTmsOrder")
    Observable<TmsRespond<List<TmsNoItem>>> addTmsOrder(@Body Map<String, Object> map);
}
