package app.order.request;

/**
 * First login step: the account name, answered with the login token the next steps send.
 */
public class VersionAdaptParams extends BaseRequest{

    private String userName;

    public VersionAdaptParams(String userName){
        this.userName = userName;
    }

    /**
     * Two entries: user name, timestamp.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getUserName(),
                getTimestamp()
        };
    }

    public String getUserName() {
        return userName;
    }
}
