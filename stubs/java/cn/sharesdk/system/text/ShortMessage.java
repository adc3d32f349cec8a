// Stand-in for the ShareSDK SMS platform: its name.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
