// Stand-in for the 9game (UC) game SDK's exception thrown when the SDK is used before init succeeded.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
