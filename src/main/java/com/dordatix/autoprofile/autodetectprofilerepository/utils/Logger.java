/*
 * Thin wrapper over android.util.Log that fixes one tag per instance and silently skips any call
 * whose tag or message is null.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.utils;

import android.util.Log;

public class Logger {

    String tag;


    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Uses the fully qualified class name, while getLogger uses the simple name, so the two tags
     * differ for the same class; a null class gives "LoggerTAG".
     */
    public static String getLogTag(Class classInstance){
        if(classInstance!=null)
            return classInstance.getName();

        return "LoggerTAG";
    }
    public static Logger getLogger(Class classInstance){
        return new Logger(classInstance.getSimpleName());
    }

    public void d(String msg){
        if(this.tag!=null && msg!=null)
            Log.d(this.tag,msg);
    }
    public void debug(String msg){
        if(this.tag!=null && msg!=null)
            Log.d(this.tag,msg);
    }

    public void e(String msg){
        if(this.tag!=null && msg!=null)
            Log.e(this.tag,msg);
    }
    public void i(String msg){
        if(this.tag!=null && msg!=null)
            Log.i(this.tag,msg);
    }
    public void v(String msg){
        if(this.tag!=null && msg!=null)
            Log.v(this.tag,msg);
    }
    public void w(String msg){
        if(this.tag!=null && msg!=null)
            Log.w(this.tag,msg);
    }
    /**
     * Passes the exception to Log, so its stack trace is logged.
     */
    public void e(String msg,Exception exception){
        if(this.tag!=null && msg!=null)
            Log.e(this.tag,msg,exception);
    }
    /**
     * Unlike e, appends only the exception's toString to the message, so no stack trace is logged.
     */
    public void w(String msg,Exception exception){
        if(this.tag!=null && msg!=null)
            Log.w(this.tag,msg+" "+exception.toString());
    }

}
