/*
 * Decodes ingredient JSON with Ingredient.CODEC after one server boot has set up the codecs and
 * registries. It checks which stacks the custom-data ingredient accepts, what it displays, and
 * that plain ingredients still decode. Malformed inputs must fail with a message that begins with
 * a given prefix.
 */
package dev.evvaza.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fabric:custom_data ingredient, read through Ingredient.CODEC as NeoForge builds it with IngredientCodecsMixin applied. */
class NeoForgeIngredientTest {
    /**
     * Runs once for the whole class, so both tests share the state this boot leaves behind.
     */
    @BeforeAll
    static void boot(@TempDir Path world) {
        new NeoForgeStart(world).run("/stop");
    }

    private static DataResult<Ingredient> decode(String json) {
        JsonElement input = JsonParser.parseString(json);
        return Ingredient.CODEC.parse(JsonOps.INSTANCE, input);
    }

    /**
     * With a school, the diamond carries a custom-data tag holding the school and level 2. With
     * null, it is a bare diamond.
     */
    private static ItemStack diamond(String school) {
        ItemStack stack = new ItemStack(Items.DIAMOND);
        if (school != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString("school", school);
            tag.putInt("level", 2);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    @Test
    void matchesOnlyStacksCarryingTheData() {
        // The nbt object lists only the keys a stack must carry. Any other keys the stack has are
        // ignored.
        Ingredient ingredient = decode("""
                {"fabric:type": "fabric:custom_data", "base": "minecraft:diamond", "nbt": {"school": "fire"}}""").getOrThrow();
        // The stack carries "level" as well as "school": "fire", so it passes because the
        // ingredient asks only for "school".
        assertTrue(ingredient.test(diamond("fire")), "the data, and more");
        assertFalse(ingredient.test(diamond("ice")));
        assertFalse(ingredient.test(diamond(null)));
        assertFalse(ingredient.test(new ItemStack(Items.STICK)));
        // Every displayed stack must be a diamond whose custom data includes the school "fire".
        assertTrue(ingredient.display().resolve().allMatch(stack -> stack.is(Items.DIAMOND)
                && stack.get(DataComponents.CUSTOM_DATA).matchedBy(tagOf("fire"))));
        // Plain ingredients still decode as vanilla.
        assertTrue(decode("\"minecraft:stick\"").getOrThrow().test(new ItemStack(Items.STICK)));
    }

    /**
     * Holds only the school key, the subset the ingredient was given.
     */
    private static CompoundTag tagOf(String school) {
        CompoundTag tag = new CompoundTag();
        tag.putString("school", school);
        return tag;
    }

    @Test
    void aWrongOneAnswersItsError() {
        assertError("Missing required field 'base'", "{\"fabric:type\": \"fabric:custom_data\", \"nbt\": {}}");
        assertError("Missing required field 'nbt'", "{\"fabric:type\": \"fabric:custom_data\", \"base\": \"minecraft:diamond\"}");
        assertError("Failed to parse base ingredient: Unknown item: minecraft:nothing",
                "{\"fabric:type\": \"fabric:custom_data\", \"base\": \"minecraft:nothing\", \"nbt\": {}}");
        // Only the prefix is fixed. The rest of the message comes from the failed tag parse.
        assertError("Failed to parse nbt: ", "{\"fabric:type\": \"fabric:custom_data\", \"base\": \"minecraft:diamond\", \"nbt\": 3}");
    }

    /**
     * Passes when the decode fails and its error message begins with the expected text.
     */
    private static void assertError(String expected, String json) {
        DataResult<Ingredient> result = decode(json);
        assertTrue(result.isError(), json);
        String message = result.error().get().message();
        assertTrue(message.startsWith(expected), message);
    }
}
