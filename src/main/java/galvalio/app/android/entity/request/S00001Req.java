package galvalio.app.android.entity.request;

import java.io.File;
import java.util.List;

/**
 * Uploads files as a multipart form (BasicModule.fileUpload); it is never sent as JSON, so the
 * files are transient and left out when the request is logged with Gson.
 */
public class S00001Req extends BasicReq {

    private transient List<File> files;
    /** FileTypeEnum value */
    private String type;

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
