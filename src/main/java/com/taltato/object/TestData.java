package com.taltato.object;

/**
 * Element of TestList (a test bean; no fields are used).
 */
public class TestData {
}
