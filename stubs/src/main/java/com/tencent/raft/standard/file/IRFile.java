/*
 * Stand-in for RAFT's file service interface: unzipping an archive into a folder.
 */
package com.tencent.raft.standard.file;

public interface IRFile {
    /** 0 on success, otherwise an error code. */
    int unzipFileAtPath(String path, String destination, boolean overwrite, String password);
}
