package com.qd.biz.rest;

/** A TMS answer: type "S" on success, with its results in zres. */
public class TmsRespond<T> {
    public String type;
    public String message;
    public T zres;
}
