/*
 * An answer that carries only the base fields, such as errorCode.
 */
package com.taltevo.rest;

public class StringRestResponse extends RestResponseBase {
}
