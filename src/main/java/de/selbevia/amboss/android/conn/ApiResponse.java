package de.selbevia.amboss.android.conn;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * The ApiResponse class contains all information of an API call result. This class is used by the
 * ApiClient.
 *
 * @see ApiClient
 */
public class ApiResponse {

    private String body;
    /**
     * Set only by the entity constructor. getBody converts it lazily.
     */
    private HttpEntity entity;
    private int statusCode;
    private String reasonPhrase;
    /**
     * A non-null value marks a failed call.
     */
    private Exception exception;

    /**
     * Used as the failure result: no body, no entity, status 0.
     */
    public ApiResponse() {
    }

    public ApiResponse(String body, int statusCode, String reasonPhrase) {
        this.body = body;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public ApiResponse(HttpEntity entity, int statusCode, String reasonPhrase) {
        this.entity = entity;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }


    public boolean hasException() {
        return (exception != null);
    }

    /**
     * This method returns the response body. If the response contains an HTTP entity it will
     * convert the content of that entity to a string.
     * <p/>
     * Entities with the content type {@code application/zip} are not converted.
     *
     * @return String The response body.
     */
    public String getBody() {
        // only convert content if entity is available
        if ((body == null || body.isEmpty()) && entity != null
                && (entity.getContentType() == null || !entity.getContentType().getValue().equals("application/zip"))) {
            // needed as again an exception might be thrown
            try {
                // The result is cached in body, so after one successful read later calls return
                // the stored string.
                body = EntityUtils.toString(entity);
            } catch (IOException e) {
                // entity could not be converted
                entity = null;
                // On failure both fields are cleared, so later calls return null without retrying.
                body = null;
            }
        }
        return body;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

}
