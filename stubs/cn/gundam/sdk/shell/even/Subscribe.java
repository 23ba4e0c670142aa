// Stand-in for the 9game (UC) game SDK's event annotation, written from ChannelApi's use of it.
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 {@link SDKEventReceiver} 中处理某个 SDK 事件的方法，event 为事件编号。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
