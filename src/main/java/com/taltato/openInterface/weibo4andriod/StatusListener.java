package com.taltato.openInterface.weibo4andriod;

/**
 * A listener interface for receiving statuses and errors.
 *
 */
public interface StatusListener {
    void onStatus(Status status);

    /**
     * Failures come through this separate callback rather than through onStatus.
     */
    void onException(Exception ex);
}
