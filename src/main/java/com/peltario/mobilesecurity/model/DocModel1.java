package com.peltario.mobilesecurity.model;

/**
 * A document counted by the space analyser, with the running total of document sizes.
 */
public class DocModel1 {

    private long docallsize;

    public DocModel1(long docallsize) {
        this.docallsize = docallsize;
    }

    public long getDocallsize() {
        return docallsize;
    }
}
