// Stand-in for NeoForge's RegisterRangeSelectItemModelPropertyEvent: keeps the range-select property types by id.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRangeSelectItemModelPropertyEvent extends Event implements IModBusEvent {
    public final Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> properties = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<? extends RangeSelectItemModelProperty> codec) {
        if (properties.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Duplicate range select property " + id);
        }
    }
}
