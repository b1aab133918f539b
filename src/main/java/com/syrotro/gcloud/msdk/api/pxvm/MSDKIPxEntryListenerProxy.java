/*
 * Acts as the InvocationHandler behind a dynamic proxy. It turns a reflective call named OnResult
 * into a typed call to the abstract OnResult. Calls to any other method name are ignored, and
 * every invocation returns null.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

public abstract class MSDKIPxEntryListenerProxy implements java.lang.reflect.InvocationHandler 
{
    private static final String METHOD_COMPLETE = "OnResult";

    @Override
    public Object invoke(Object o, java.lang.reflect.Method method, Object[] args)  
    {
        final String funcName = method.getName();

        switch (funcName)
        {
            case METHOD_COMPLETE:
            {
                // A call with fewer than two arguments is dropped, and the subclass is never told
                // about it.
                if(args != null && args.length >= 2)
                {
                    // A null first argument yields request id -1, and a null second argument
                    // yields an empty result string.
                    int nRequestId = -1;
                    Object arg1 = args[0];
                    if(arg1 != null)
                    {
                        // The first argument is unboxed from Integer; any other type throws
                        // ClassCastException here.
                        nRequestId = (Integer)arg1;
                    }

                    String szResult = "";
                    Object arg2 = args[1];
                    if(arg2 != null)
                    {
                        szResult = (String)arg2;
                    }
                    OnResult(nRequestId, szResult);
                }
                break;
            }
            default:
                break;
        }
        return null;
    }

    public abstract void OnResult(int nRequestId, String szResult);
}
