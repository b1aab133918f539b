/*
 * Handles two kinds of request: kind 0 opens text input for a view, and every other kind forwards
 * a log line to PxLog. Fields are reused between the two roles. When logging, viewId holds the log
 * group code and level holds the severity code.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.PxLog;

import com.pelronix.embedded.PxLogGroup;

import com.pelronix.embedded.PxLogLevel;

import centauri.CentauriHelper;

import unnamed.LogAndStringUtil;

import util.IntArrays;

public final class PxViewEventTask implements PxViewTask
{

	public final int kind;
	public final int viewId;
	public final int level;
	public final String message;

	/**
	 * This is the only constructor that takes kind as an argument; any nonzero value takes the
	 * logging path.
	 */
	public PxViewEventTask(int id, int level, int kind, String word)
	{
		this.kind = kind;
		this.viewId = id;
		this.level = level;
		this.message = word;
	}

	public PxViewEventTask(int viewId, int level, String word, String text)//CallJavaViewOnActivateInput
	{
		kind = 0;
		this.viewId = viewId;
		this.level = level;
		this.message = word;
	}

	public PxViewEventTask(String word, int level, int id, int tag, long time)//CallJavaFLOG
	{
		kind = 3;
		this.message = word;
		this.level = level;
		this.viewId = id;
	}

	@Override
	public void execute()
	{
		switch (this.kind)
		{
			case 0://CallJavaViewOnActivateInput
				{
					// Input is shown only while a listener is still registered for the id;
					// otherwise the id is logged as not found.
					if (PxEmbedNative.FindViewListenerById(viewId) != null)
						CentauriHelper.showInput(viewId, IntArrays.values(3)[level], message);
					else
						LogAndStringUtil.logErrorWithCode(viewId,"CallJavaViewOnActivateInput ViewId:", " not found");
					break;
				}
			default://CallJavaFLOG
				{
					// Logging is skipped entirely while no embed listener is set.
					if (PxEmbedNative.gINativeEmbedListener != null)
					{
						PxLogGroup connectLogModle = PxLogGroup.EPxLogGroupCore;
						// Code 0 and unknown values stay Core, 1 maps to Script and 2 to Jni. For
						// example, viewId 2 with level 1 logs to Jni as Warn.
						switch (this.viewId)
						{
							case 0:
								{
									break;
								}
							case 1:
								{
									connectLogModle = PxLogGroup.EPxLogGroupScript;
									break;
								}
							case 2:
								{
									connectLogModle = PxLogGroup.EPxLogGroupJni;
									break;
								}
						}
						PxLogLevel connectLogLevel = PxLogLevel.EPxLogLevelLog;
						// Level 0 and unknown values map to Log, 1 to Warn, 2 to Error and 3 to
						// Debug.
						switch (this.level)
						{
							case 0:
								{
									break;
								}
							case 1:
								{
									connectLogLevel = PxLogLevel.EPxLogLevelWarn;
									break;
								}
							case 2:
								{
									connectLogLevel = PxLogLevel.EPxLogLevelError;
									break;
								}
							case 3:
								{
									connectLogLevel = PxLogLevel.EPxLogLevelDebug;
									break;
								}
						}
						PxLog.OutPutLog(connectLogModle, connectLogLevel, this.message);
					}
					break;
				}
		}
	}
}
