package com.beldelia.versioner;

import java.io.Closeable;

public class SRCloser {
    /**
     * Closes quietly: a null stream is skipped and a failing close is swallowed.
     */
    public static void close(Closeable _closeable){
        if(_closeable==null){
            return;
        }
        try{
            _closeable.close();
        }catch(Exception ex){
        }
    }
}
