// Stand-in for the 9game (UC) game SDK's event receiver base class, written from ChannelApi's use of it.
package cn.gundam.sdk.shell.even;

/**
 * SDK 事件接收器。子类用 {@link Subscribe} 标注处理方法（可为 private），
 * SDK 通过反射按事件编号调用它们。
 */
public abstract class SDKEventReceiver {
}
