// Stand-in for NeoForge's RegisterBlockStateModels: keeps the custom block state model types by id.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

public class RegisterBlockStateModels extends Event implements IModBusEvent {
    public final Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> models = new LinkedHashMap<>();

    public void registerModel(Identifier id, MapCodec<? extends CustomUnbakedBlockStateModel> codec) {
        if (models.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Duplicate block state model type " + id);
        }
    }
}
