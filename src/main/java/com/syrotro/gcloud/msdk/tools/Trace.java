/*
 * Records the class simple name, method name and line number of the stack frame at index 4, which
 * identifies a caller at a fixed call depth from this constructor.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class Trace {
    public String clazzName = "";
    public String methodName = "";
    public int  lineNum = -1;
    public Trace(){
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            // A local variable shadows the field; the field is assigned only the part after the
            // last dot, so it stays "" for a name without one, and a stack shorter than five
            // frames is caught and logged.
            String clazzName = stackTraceElements[4].getClassName();
            methodName = stackTraceElements[4].getMethodName();
            lineNum = stackTraceElements[4].getLineNumber();
            int lastdotIndex = clazzName.lastIndexOf('.');
            if(-1 !=  lastdotIndex){
                this.clazzName = clazzName.substring(lastdotIndex+1);
            }
        }catch (Exception e){
            MSDKLog.e("",e.getMessage());
        }
    }
}
