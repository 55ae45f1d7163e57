// Stand-in for Minecraft's DataComponents: the built-in item stack components that are used.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.of("custom_name");
}
