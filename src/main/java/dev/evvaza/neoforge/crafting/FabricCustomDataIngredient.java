package dev.evvaza.neoforge.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * A NeoForge custom {@link ICustomIngredient} for the
 * {@code fabric:custom_data} ingredient type.
 * <p>
 * An item matches when it matches a base {@link Ingredient}
 * <b>AND</b> the item stack's custom data component matches a required
 * {@link CompoundTag}.
 * <p>
 * Only the custom data component is checked &mdash; other data
 * components on the tested stack are ignored.
 */
public final class FabricCustomDataIngredient implements ICustomIngredient {
	/**
	 * The type ID for JSON registration: {@code fabric:custom_data}.
	 */
	public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("fabric", "custom_data");

	/**
	 * Codec for this ingredient: a map with "base" (an ingredient) and "nbt" (a
	 * compound tag).
	 */
	public static final MapCodec<FabricCustomDataIngredient> CODEC = new MapCodec<>() {
		@Override
		public <T> Stream<T> keys(final DynamicOps<T> ops) {
			return Stream.of(ops.createString("base"), ops.createString("nbt"));
		}

		@Override
		public <T> DataResult<FabricCustomDataIngredient> decode(final DynamicOps<T> ops,
				final MapLike<T> input) {
			// Both fields are required. A missing "base" is reported before a missing "nbt", so
			// the first absent key is the one named in the error.
			final T baseVal = input.get("base");
			if (baseVal == null) {
				return DataResult.error(() -> "Missing required field 'base'");
			}
			final T nbtVal = input.get("nbt");
			if (nbtVal == null) {
				return DataResult.error(() -> "Missing required field 'nbt'");
			}

			// The base is parsed before the nbt, and the first failure returns at once. Only one
			// error message ever reaches the caller, and a nested partial result is dropped.
			final DataResult<Ingredient> baseResult = Ingredient.CODEC.parse(ops, baseVal);
			if (baseResult.isError()) {
				return DataResult.error(() -> "Failed to parse base ingredient: " + baseResult.error().get().message());
			}

			final DataResult<CompoundTag> nbtResult = CompoundTag.CODEC.parse(ops, nbtVal);
			if (nbtResult.isError()) {
				return DataResult.error(() -> "Failed to parse nbt: " + nbtResult.error().get().message());
			}

			// Both results were checked for errors above, so getOrThrow cannot throw here.
			return DataResult.success(new FabricCustomDataIngredient(baseResult.getOrThrow(), nbtResult.getOrThrow()));
		}

		@Override
		public <T> RecordBuilder<T> encode(final FabricCustomDataIngredient input, final DynamicOps<T> ops,
				final RecordBuilder<T> prefix) {
			// Encode errors are passed into the builder as they are, so a failed sub-encode
			// surfaces when the record is built.
			prefix.add("base", Ingredient.CODEC.encodeStart(ops, input.getBase()));
			prefix.add("nbt", CompoundTag.CODEC.encodeStart(ops, input.getNbt()));
			return prefix;
		}
	};

	/**
	 * The {@link IngredientType} that wraps {@link #CODEC}.
	 */
	public static final IngredientType<FabricCustomDataIngredient> TYPE = new IngredientType<>(CODEC);

	private final Ingredient base;
	private final CompoundTag nbt;

	/**
	 * Creates a new {@link FabricCustomDataIngredient}.
	 *
	 * @param base the base ingredient to match against
	 * @param nbt  the required {@link CompoundTag} in the item's custom data
	 *              component
	 */
	public FabricCustomDataIngredient(final Ingredient base, final CompoundTag nbt) {
		this.base = Objects.requireNonNull(base, "base ingredient cannot be null");
		this.nbt = Objects.requireNonNull(nbt, "nbt cannot be null");
	}

	/**
	 * Returns the base ingredient.
	 *
	 * @return the base ingredient
	 */
	public Ingredient getBase() {
		return base;
	}

	/**
	 * Returns the required {@link CompoundTag}.
	 *
	 * @return the required NBT
	 */
	public CompoundTag getNbt() {
		return nbt;
	}

	@Override
	public boolean test(final ItemStack stack) {
		// The cheap item check runs first, so the custom data is only read for stacks whose item
		// already matches.
		if (!base.test(stack)) {
			return false;
		}
		final CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		// A stack with no custom data component never matches, even when the required tag is
		// empty. matchedBy checks that the stack's data contains the required tag, so extra keys
		// on the stack are allowed.
		return customData != null && customData.matchedBy(nbt);
	}

	@Override
	public Stream<Holder<Item>> items() {
		// Only the base's items are listed. The custom data requirement narrows which stacks
		// match, not which items can.
		return base.items();
	}

	@Override
	public boolean isSimple() {
		// The ingredient cannot be simple, because matching depends on stack data and not just on
		// the item.
		return false;
	}

	@Override
	public IngredientType<?> getType() {
		return TYPE;
	}

	@Override
	public SlotDisplay display() {
		// Each base item is shown with the required custom data attached, so the displayed stacks
		// are ones that would pass test.
		return new SlotDisplay.Composite(
				base.items().map(holder -> {
					final ItemStackTemplate template = new ItemStackTemplate(
							holder, 1,
							DataComponentPatch.builder()
									.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt))
									.build());
					return new SlotDisplay.ItemStackSlotDisplay(template);
				}).toList());
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FabricCustomDataIngredient that)) {
			return false;
		}
		// Equality and the hash both use base and nbt, so two ingredients with the same fields are
		// interchangeable.
		return Objects.equals(base, that.base) &&
				Objects.equals(nbt, that.nbt);
	}

	@Override
	public int hashCode() {
		return Objects.hash(base, nbt);
	}
}
