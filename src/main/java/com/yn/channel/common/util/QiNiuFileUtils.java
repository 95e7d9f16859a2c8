/*
 * Uploads multipart files to Qiniu cloud storage and returns the file's full address. Spring
 * builds the component from the up_host, access_key, secret_key, bucket and domain properties. The
 * constructor stores the upload client, credentials, bucket and domain in static fields, and the
 * static upload method reads them. Upload is usable only after Spring has constructed the bean.
 */
package com.yn.channel.common.util;

import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 七牛云存储: 上传地址 qiniu.up_host, 空间 qiniu.bucket, 访问域名 qiniu.domain
 */
@Component
public class QiNiuFileUtils {

    /**
     * Static so that upload needs no bean reference; it stays null, and upload fails, until the
     * constructor has run.
     */
    private static UploadManager uploadManager;

    private static Auth auth;

    private static String bucket;

    private static String domain;

    public QiNiuFileUtils(@Value("${qiniu.up_host}") String upHost, @Value("${qiniu.access_key}") String accessKey,
                          @Value("${qiniu.secret_key}") String secretKey, @Value("${qiniu.bucket}") String bucket,
                          @Value("${qiniu.domain}") String domain) {
        Configuration configuration = new Configuration(new Region.Builder().srcUpHost(upHost).accUpHost(upHost).build());
        // Uploads go over plain HTTP to the configured host, which serves as both source and
        // accelerated upload host.
        configuration.useHttpsDomains = false;
        QiNiuFileUtils.uploadManager = new UploadManager(configuration);
        QiNiuFileUtils.auth = Auth.create(accessKey, secretKey);
        QiNiuFileUtils.bucket = bucket;
        QiNiuFileUtils.domain = domain;
    }

    /**
     * 上传文件, 以随机名加原扩展名保存
     *
     * @return 文件的完整地址
     */
    public static String upload(MultipartFile file) throws IOException {
        // Keeps only the text after the last dot: "a.b.png" gives "<uuid>.png", and a name without
        // a dot gives "<uuid>.".
        String key = UUID.randomUUID() + "." + StringUtils.substringAfterLast(file.getOriginalFilename(), ".");
        // A new upload token for the bucket is created on every call; the JSON reply is parsed to
        // read back the stored key.
        DefaultPutRet ret = uploadManager.put(file.getBytes(), key, auth.uploadToken(bucket))
                .jsonToObject(DefaultPutRet.class);
        // Adds a slash only when the domain lacks one, so "files" and "files/" both give
        // "files/<key>".
        return StringUtils.appendIfMissing(domain, "/") + ret.key;
    }
}
