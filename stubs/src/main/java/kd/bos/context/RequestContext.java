// Stand-in of the platform: the context of the current request (user, session, tenant, account), set by the caller.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext();

    private String userId;
    private String globalSessionId;
    private String tenantId;
    private String accountId;

    /** The one current context. */
    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    /** A new empty context (no user, session, tenant or account). */
    public static void reset() {
        current = new RequestContext();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
