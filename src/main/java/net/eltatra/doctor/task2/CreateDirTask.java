/*
 * Creates a storage directory on the server under a given parent directory for one user and
 * returns the parsed ApiResponse. The parent, name and user number all come from the constructor;
 * the ApiResponse arguments passed at execution are not read.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ApiResponse;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class CreateDirTask extends TaskCallbacks<ApiResponse, Void, ApiResponse> {

    /**
     * The background method overwrites this with the user number when it is "/", so after one run
     * the field no longer holds "/".
     */
    private String parentDirectory;
    private String name;
    private String dpnumber;

    /**
     * parentDirectory must not be null, because the background method calls equals on it.
     */
    public CreateDirTask(String parentDirectory, String name, String dpnumber) {
        this.parentDirectory = parentDirectory;
        this.name = name;
        this.dpnumber = dpnumber;
    }

    @Override
    protected ApiResponse _doInBackground(ApiResponse... params) {
            Map<String, String> createDirParams = new HashMap<String, String>();
            // the root directory is addressed by the user's dpnumber
            if (parentDirectory.equals("/")) {
                parentDirectory = this.dpnumber;
            }
            // For example, parent "/" with dpnumber "D7" is sent as parentDir "D7".
            createDirParams.put("parentDir", parentDirectory);
            createDirParams.put("dirName", this.name);
            createDirParams.put("dpnumber", this.dpnumber);
            String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/storage/createdir", createDirParams);
            // There is no try/catch here, so exceptions from the post or from Gson propagate to
            // the caller of this method.
            System.out.println(result);
            Gson gson = new Gson();
            return gson.fromJson(result, ApiResponse.class);
    }
}
