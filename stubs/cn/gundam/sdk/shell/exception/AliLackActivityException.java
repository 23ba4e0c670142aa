// Stand-in for the 9game (UC) game SDK's exception thrown when no Activity is given.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
