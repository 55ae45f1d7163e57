// Stand-in for Minecraft's chat Component: a text made of a literal string or a translation key.
package net.minecraft.network.chat;

public interface Component {
    /** Plain text: a literal's text, a translatable's key. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
