package com.taltato.object.requestobject;

/**
 * Reply of the search and branch lists (getallstoresother, getcitybranch): the same state and
 * shop list as RequestAroundData.
 */
public class RequestOtherData extends RequestAroundData {
}
