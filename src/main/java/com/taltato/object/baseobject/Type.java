package com.taltato.object.baseobject;

/**
 * A shop category: the same id/name row as Sort.
 */
public class Type extends Sort {
}
