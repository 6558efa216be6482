/*
 * Pairs each output format with its file extension, including the leading dot, and its MIME
 * content type.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum JobOutputFileType {

    PDF(".pdf", "application/pdf"),
    XLS(".xls", "application/vnd.ms-excel"),
    XLSX(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    TXT(".txt", "text/plain"),
    HTML(".html", "text/html"),
    CSV(".csv", "text/csv"),
    ;

    private String fileExt;
    private String contentType;

    private JobOutputFileType(String fileExt, String contentType) {
        this.fileExt = fileExt;
        this.contentType = contentType;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the constant name, for example "XLSX", not the extension ".xlsx".
     */
    public String getName() {
        return name();
    }

}
