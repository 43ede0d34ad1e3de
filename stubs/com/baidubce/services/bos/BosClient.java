// Stands in for the Baidu Cloud (BCE) SDK's BOS (object storage) client. A plain stand-in: an object
// put under bucket/key is copied into a local folder, <java.io.tmpdir>/standin-bos/<endpoint>/<bucket>/<key>
// (or -Dstandin.bos.dir), so an upload runs and leaves the stored file where a run can look at it.
package com.baidubce.services.bos;

import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BosClient {
    private final BosClientConfiguration config;

    public BosClient(BosClientConfiguration config) {
        this.config = config;
    }

    /** The file an object is stored in. */
    public static File objectFile(String endpoint, String bucketName, String key) {
        File root = new File(System.getProperty("standin.bos.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin-bos").getPath()));
        return new File(new File(new File(root, String.valueOf(endpoint)), bucketName), key);
    }

    /** Stores the file as bucketName/key; throws when it can't be read or the target written. */
    public void putObject(String bucketName, String key, File file, ObjectMetadata metadata) {
        if (config.getCredentials() == null || bucketName == null || key == null) {
            throw new IllegalArgumentException("no credentials, bucket or key");
        }
        File target = objectFile(config.getEndpoint(), bucketName, key);
        target.getParentFile().mkdirs();
        try {
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("put " + bucketName + "/" + key + " failed", e);
        }
    }
}
