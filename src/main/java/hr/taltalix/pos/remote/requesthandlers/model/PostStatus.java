/*
 * Carries one status string that Gson writes as a response body.
 */
package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;

public class PostStatus {

    @Expose
    private String status;

    public PostStatus(String status) {
        this.status = status;
    }
}
