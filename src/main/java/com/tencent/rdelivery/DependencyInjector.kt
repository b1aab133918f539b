package com.tencent.rdelivery

import com.tencent.raft.standard.net.IRNetwork
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.raft.standard.task.IRTask

/** The RAFT services an RDelivery instance works through. */
class DependencyInjector(
    val storageFactory: IRStorage.IRStorageFactory,
    val netInterface: IRNetwork,
    val taskInterface: IRTask,
)
