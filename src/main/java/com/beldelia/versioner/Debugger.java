/*
 * Prints lines to stdout, and errors to stderr, returning false for use as a failure return.
 */
package com.beldelia.versioner;

public class Debugger {
    public static void print(String _line){
        System.out.println(_line);
    }

    public static boolean error(String _error){
        System.err.println(_error);
        return false;
    }
}
