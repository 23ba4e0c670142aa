// Stand-in for the 9game (UC) game SDK's call parameters (key -> value), written from ChannelApi's use of it.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
