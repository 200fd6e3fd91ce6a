package dev.evvaza.magic;

import dev.evvaza.registry.ModItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

/** Stores the school of a woven fragment in its custom data and custom model data. */
public final class WovenFragmentData {
    private static final String SCHOOL = "evvaza_fragment_school";

    /** Reads the school carried by a fragment stack, falling back to model data and then Soul. */
    public static School school(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // The custom data entry takes precedence; model data is only a fallback for stacks without
        // it.
        if (customData != null && customData.copyTag().contains(SCHOOL)) {
            // A present key that is not a string reads as the Soul school id.
            return School.byId(customData.copyTag().getStringOr(SCHOOL, "soul"));
        }
        CustomModelData modelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // Only the first model data string is read, the one setSchool writes.
        if (modelData != null && !modelData.strings().isEmpty()) return School.byId(modelData.strings().get(0));
        return School.SOUL;
    }

    /** Writes the school into custom data and into the model data used to pick the school model. */
    public static void setSchool(ItemStack stack, School school) {
        // Both components are written together so the stored school and the displayed model cannot
        // disagree.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(SCHOOL, school.id()));
        stack.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(List.of(), List.of(), List.of(school.id()), List.of()));
    }

    /** Creates a fragment stack of the requested school. */
    public static ItemStack stack(School school, int count) {
        ItemStack stack = new ItemStack(ModItems.get("woven_fragment"), count);
        setSchool(stack, school);
        return stack;
    }

    private WovenFragmentData() {
    }
}
