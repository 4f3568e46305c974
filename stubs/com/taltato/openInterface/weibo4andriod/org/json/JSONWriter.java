/*
 * Stand-in for the org.json copy inside the Sina Weibo SDK (weibo4android): not the vendor's code.
 * Written from its one caller (JSONStringer), with just the members it uses.
 */
package com.taltato.openInterface.weibo4andriod.org.json;

import java.io.Writer;

/**
 * Holds the writer the text goes to and the writer's mode ('i' = nothing written yet,
 * 'd' = a whole text written).
 */
public class JSONWriter {
    protected char mode;
    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
