/*
 * Uploads and deletes files in FastDFS through static methods. The tracker list is set once into
 * ClientGlobal's static configuration when Spring injects fastdfs.tracker_servers into this
 * component, so the static methods rely on the bean being created first. Each call opens its own
 * tracker connection and closes it in finally, whether it succeeds or throws.
 */
package com.yn.channel.web.util;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.csource.common.MyException;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient1;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;
import org.csource.fastdfs.UploadStream;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * FastDFS 文件存储: 跟踪服务器为配置 fastdfs.tracker_servers (host:port, 多个以逗号分隔)
 */
@Component
public class FastDFSUtils {

    @Value("${fastdfs.tracker_servers}")
    public void setTrackerServers(String trackerServers) throws Exception {
        ClientGlobal.initByTrackers(trackerServers);
    }

    /**
     * 上传文件
     *
     * @return 文件id, 如 group1/M00/00/00/xxx.png
     */
    public static String uploadFile(InputStream inputStream, String fileName, long size) throws Exception {
        TrackerServer trackerServer = new TrackerClient().getConnection();
        try {
            // A null storage server lets the tracker pick one. The extension is the text after the
            // last dot, so photo.v2.png gives png and a name with no dot gives an empty extension.
            String fileId = new StorageClient1(trackerServer, null).upload_file1(null, size,
                    new UploadStream(inputStream, size), StringUtils.substringAfterLast(fileName, "."), null);
            if (fileId == null) {
                throw new MyException("upload " + fileName + " failed");
            }
            return fileId;
        } finally {
            trackerServer.close();
        }
    }

    /**
     * 删除文件
     *
     * @param fileId 上传时得到的文件id
     */
    public static void deleteFile(String fileId) throws Exception {
        TrackerServer trackerServer = new TrackerClient().getConnection();
        try {
            // delete_file1 returns 0 on success, and any other errno becomes a MyException.
            int errno = new StorageClient1(trackerServer, null).delete_file1(fileId);
            if (errno != 0) {
                throw new MyException("delete " + fileId + " failed, errno " + errno);
            }
        } finally {
            trackerServer.close();
        }
    }
}
