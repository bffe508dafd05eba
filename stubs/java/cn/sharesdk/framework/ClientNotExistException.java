/* Stand-in (ShareSDK): the error a platform reports when its client app is not installed. */
package cn.sharesdk.framework;

public class ClientNotExistException extends Exception {
    public ClientNotExistException(String platform) {
        super(platform + " client is not installed");
    }
}
