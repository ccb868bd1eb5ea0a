/*
 * Carries an operation's outcome: an error flag, a message, an optional exception summary and a
 * free value slot. The static factories build success results with an empty or given message, and
 * error results whose message is null-safe and flattened to a single line.
 */
package com.beldelia.versioner;

public class CallResult {
    public boolean error=false;
    public String message="";
    public String exception="";
    public Object value=null;

    public CallResult(){
    }

    public CallResult(boolean _error,String _message){
        this.error=_error;
        this.message=_message;
    }

    public static CallResult success(){
        return new CallResult(false,"");
    }

    public static CallResult success(String message){
        return new CallResult(false,message);
    }

    public static CallResult error(String _message){
        String msg=_message==null?"":_message;
        // Runs of line breaks collapse to one space and the ends are trimmed, so "a\r\n\nb "
        // becomes "a b".
        msg=msg.replaceAll("\\R+"," ").trim();
        return new CallResult(true, msg);
    }

    public static CallResult error(String _message,Exception e){
        String msg=_message==null?"":_message;
        msg=msg.replaceAll("\\R+"," ").trim();
        CallResult call=new CallResult(true, msg);
        if(e==null){
            return call;
        }
        String causeName="";
        if(e.getCause()!=null){
            causeName=e.getCause().getClass().getSimpleName();
        }
        // The summary joins the class name, " Cause:", the cause's class name (empty without a
        // cause), ">" and the message, e.g. "IOException Cause:>disk full".
        call.exception=e.getClass().getSimpleName()+ " Cause:" + causeName + ">" + e.getMessage();
        return call;
    }

}
