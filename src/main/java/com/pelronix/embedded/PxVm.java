/*
 * Wraps one native script VM handle. Init gets an id from PxEmbedNative, and every other method
 * passes that id, plus its own arguments, to the matching native call. The id is the only state,
 * and a value of 0 or below means no VM. Each method checks the id first; without a VM it logs an
 * error and returns -1, false or an empty string. Destroy sets the id back to 0, so calls fail
 * again until Init runs anew.
 */
package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

/** 一个 ScriptVM 实例的封装 */
public class PxVm
{
	/**
	 * Native handle. It is 0 until Init succeeds and 0 again after Destroy; any positive value
	 * counts as a live VM.
	 */
	private int vmId = 0;

	private PxVmListener listener = null;

	public int VmId()
	{
		return vmId;
	}

	/** 创建虚拟机对象 */
	public void Init(boolean isPlayer, int outPutLogLevel)
	{
		// A second Init does nothing while a VM exists; call Destroy first to recreate it.
		if(vmId <= 0)
		{
			// This overload fixes the third argument to false and places the log level in the last
			// argument.
			vmId = PxEmbedNative.ScriptVMCreate(listener, isPlayer, false, outPutLogLevel);
		}
	}

	/** 创建虚拟机对象 */
	public void Init(boolean isPlayer, boolean isSocketMainThread, int threadCount)
	{
		if(vmId <= 0)
		{
			vmId = PxEmbedNative.ScriptVMCreate(listener, isPlayer, isSocketMainThread, threadCount);
		}
	}

	/** 设置事件监听器, 在 Init 之前调用才会生效 */
	public void SetPxVmListener(PxVmListener listener)
	{
		this.listener = listener;
	}

	/** 关闭虚拟机帧 */
	public int Close(int vmid)
	{
		// Close passes both ids but keeps vmId, unlike Destroy, so the wrapper still counts as
		// initialized afterwards.
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMFrameClose(vmId, vmid);
		}
		PxLog.Error("PxVm Close vm not init!!!!!");
		return -1;
	}

	/** 销毁虚拟机对象 */
	public int Destroy(int vmid)
	{
		if (vmId > 0)
		{
			int ret = PxEmbedNative.ScriptVMDestroy(vmId, vmid);
			// Cleared whatever ret is, so even a failed native destroy leaves this wrapper
			// uninitialized.
			vmId = 0;
			return ret;
		}
		PxLog.Error("PxVm Destroy vm not init!!!!!");
		return -1;
	}

	/** 将当前线程附加到虚拟机 */
	public boolean AttachCurrentThread()
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMAttachCurrentThread(vmId);
		}
		PxLog.Error("PxVm AttachCurrentThread vm not init!!!!!");
		return false;
	}

	/** 将当前线程从虚拟机分离 */
	public boolean DetachCurrentThread()
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMDetachCurrentThread(vmId);
		}
		PxLog.Error("PxVm SendMessage vm not init!!!!!");
		return false;
	}

	/** 执行内存中的脚本数据, 始终返回 -1 */
	public int DoBuffer(byte[] scriptData, String name, boolean isCompress, int vmid)
	{
		if (vmId > 0)
		{
			PxEmbedNative.ScriptVMDoBuffer(vmId, scriptData, name, isCompress, vmid);
		}
		else
		{
			PxLog.Error("PxVm DoBuffer vm not init!!!!!");
		}
		return -1;
	}

	/** 执行脚本文件 */
	public int DoFile(String scriptFile, int vmid)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMDoFile(vmId, scriptFile, vmid);
		}
		PxLog.Error("PxVm DoFile vm not init!!!!!");
		return -1;
	}

	/** 线程安全地投递消息, 目标为本虚拟机 */
	public int PostMessageThreadSafe(String message)
	{
		if (vmId > 0)
		{
			// The VM's own id is passed as both the handle and the target, which addresses the
			// message to this VM.
			return PxEmbedNative.ScriptVMPostMessageSafeThread(vmId, message, vmId);
		}
		PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
		return -1;
	}

	/** 线程安全地投递消息 */
	public int PostMessageThreadSafe(String message, int vmid)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMPostMessageSafeThread(vmId, message, vmid);
		}
		PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
		return -1;
	}

	/** 投递消息, 目标为本虚拟机 */
	public int PostMessage(String message)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMPostMessage(vmId, message, vmId);
		}
		PxLog.Error("PxVm PostMessage vm not init!!!!!");
		return -1;
	}

	/** 投递消息 */
	public int PostMessage(String message, int vmid)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMPostMessage(vmId, message, vmid);
		}
		PxLog.Error("PxVm PostMessage vm not init!!!!!");
		return -1;
	}

	/** 同步发送消息, 来源为本虚拟机 */
	public String SendMessage(String msg, int vmidTo)
	{
		if (vmId > 0)
		{
			// The VM's own id fills the source argument; the three-argument overload lets the
			// caller name a different source.
			return PxEmbedNative.ScriptVMSendMessage(vmId, msg, vmId, vmidTo);
		}
		PxLog.Error("PxVm SendMessage vm not init!!!!!");
		// An empty string, not null, signals that there is no VM.
		return "";
	}

	/** 同步发送消息 */
	public String SendMessage(String msg, int sourceVmId, int vmidTo)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMSendMessage(vmId, msg, sourceVmId, vmidTo);
		}
		PxLog.Error("PxVm SendMessage vm not init!!!!!");
		return "";
	}

	/** 线程安全地同步发送消息, 来源为本虚拟机 */
	public String SendMessageSafeThread(String msg, int vmidTo)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMSendMessageSafeThread(vmId, msg, vmId, vmidTo);
		}
		PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
		return "";
	}

	/** 线程安全地同步发送消息 */
	public String SendMessageSafeThread(String msg, int sourceVmId, int vmidTo)
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMSendMessageSafeThread(vmId, msg, sourceVmId, vmidTo);
		}
		PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
		return "";
	}


	/** 驱动虚拟机帧 */
	public int Tick()
	{
		if (vmId > 0)
		{
			return PxEmbedNative.ScriptVMFrameTick(vmId);
		}
		// Returns -1 without logging, unlike the other guards.
		return -1;
	}
}
