// Stand-in for Minecraft's Charge: only what evvaza calls.
package net.minecraft.client.renderer.item.properties.select;

import com.google.gson.JsonObject;

import net.minecraft.world.item.CrossbowItem;

/** What a crossbow has loaded. */
public record Charge() implements SelectItemModelProperty<CrossbowItem.ChargeType> {
    @Override
    public void write(JsonObject json) {
        json.addProperty("property", "minecraft:charge_type");
    }
}
