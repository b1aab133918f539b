package com.belmeno.tgpatask.transceivertool.command.transferfile;

import java.io.File;
import java.util.ArrayList;

class UploadFileInfo implements Comparable<UploadFileInfo>{
    public File fileHandle;
    public long modifyTime;
    public long fileSize;

    public UploadFileInfo(File fileHandle) {
        this.fileHandle = fileHandle;
        this.modifyTime = fileHandle.lastModified();
        this.fileSize = fileHandle.length();
    }

    public static String getAllFileName(ArrayList<UploadFileInfo> fileList) {
        StringBuilder resultName = new StringBuilder();
        for (UploadFileInfo uploadFileInfo: fileList) {
            resultName.append(uploadFileInfo.fileHandle.getName());
            resultName.append(";");
        }
        return resultName.toString();
    }

    @Override
    public int compareTo(UploadFileInfo other) {
        if (modifyTime >= other.modifyTime) {
            return 1;
        } else {
            return -1;
        }
    }
}
