/*
 * Serializable record of one download; Lombok @Data generates accessors, equals, hashCode and
 * toString over these public fields.
 */
package unnamed;

import java.io.Serializable;

import lombok.Data;

@Data
public class DownloadInfo implements Serializable {
    public int uid;
    public long timestamp;
    public String path;
    public long downloadId;
    public String appPackage;
    public int versionCode;
    public int status;
    public String md5;
}
