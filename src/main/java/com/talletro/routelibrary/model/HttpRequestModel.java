package com.talletro.routelibrary.model;

/**
 * Caller data that travels with a request and comes back unchanged with its result.
 */
public class HttpRequestModel {
}
