package com.taltato.object.baseobject;

/**
 * A city: the same id/name row as Sort.
 */
public class City extends Sort {
}
