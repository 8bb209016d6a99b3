// Stand-in of the platform: the result of an api call such as an import's save.
package kd.bos.entity.api;

public class ApiResult {

    private final boolean success;
    private final String message;

    public ApiResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
