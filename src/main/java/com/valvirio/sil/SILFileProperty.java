package com.valvirio.sil;

/**
 * The properties of a file on the SIL server, as file/getproperties answers them.
 */
public class SILFileProperty {

    private final int fileSize;
    private final String contentCode;
    private final int downloadCount;

    public SILFileProperty(int fileSize, String contentCode, int downloadCount) {
        this.fileSize = fileSize;
        this.contentCode = contentCode;
        this.downloadCount = downloadCount;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getContentCode() {
        return contentCode;
    }

    public int getDownloadCount() {
        return downloadCount;
    }
}
