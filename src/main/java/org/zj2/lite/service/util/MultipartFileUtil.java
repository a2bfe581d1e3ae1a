/*
 * Hashes an upload's bytes to hex MD5 and marks that hash as taken in Redis, so identical content
 * can be claimed once until the mark is removed.
 */
package org.zj2.lite.service.util;

import java.io.IOException;
import java.io.InputStream;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.springframework.util.DigestUtils;
import org.springframework.web.multipart.MultipartFile;
import org.zj2.lite.spring.SpringBean;

/**
 * 上传文件工具: 文件 MD5 及其在 Redis 中的占用标记
 */
public class MultipartFileUtil {
    private static final SpringBean<RedissonClient> REDISSON = SpringBean.of(RedissonClient.class);
    private static final String LOCK_PREFIX = "MULTIPART_FILE_MD5:";

    public static String getMd5(MultipartFile file) throws IOException {
        // The stream is closed by try-with-resources after hashing.
        try (InputStream in = file.getInputStream()) {
            return DigestUtils.md5DigestAsHex(in);
        }
    }

    /**
     * 占用该 MD5, 已被占用时返回 false
     */
    public static boolean tryLock(String md5) {
        // setIfAbsent is atomic in Redis, so of concurrent callers with the same hash only one
        // gets true; no expiry is set here.
        return getBucket(md5).setIfAbsent("1");
    }

    public static void removeLock(String md5) {
        getBucket(md5).delete();
    }

    private static RBucket<String> getBucket(String md5) {
        return REDISSON.get().getBucket(LOCK_PREFIX + md5, StringCodec.INSTANCE);
    }
}
