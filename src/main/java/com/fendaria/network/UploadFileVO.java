package com.fendaria.network;

/**
 * 上传文件: one file part of a multipart request
 */
public class UploadFileVO {
    /** 本地文件路径 */
    public String filePath;
    /**
     * This content type is sent for the part unless it is changed.
     */
    public String contentType = "application/octet-stream";
}
