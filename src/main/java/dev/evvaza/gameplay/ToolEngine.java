package dev.evvaza.gameplay;

import dev.evvaza.claim.ClaimState;
import dev.evvaza.content.ContentDefinition;
import dev.evvaza.item.BuildersBoxItem;
import dev.evvaza.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Builder's Brush placement and undo, the special mining tools, and claim protection for block
 * breaking and block use. Loaded on the client too (radial menu, placement preview), so nothing
 * server-only is touched outside the methods that receive server objects.
 */
public final class ToolEngine {
    public static final int LINE = 1;
    public static final int COLUMN = 2;
    public static final int WALL = 3;
    public static final int FLOOR = 4;
    public static final int SLOPE = 5;
    /** Not a stored mode: selecting it takes the last placement back. */
    public static final int UNDO = 6;
    /** Blocks per row, column or slope, and the side of a wall or floor (5 gives 25 blocks). */
    public static final int BUILDER_COUNT = 5;
    /** "Cooldown: 0.5s" in the brush tooltip. */
    private static final int BUILDER_COOLDOWN = 10;
    /** Includes the log broken by hand, so 31 more at most. */
    private static final int MAX_LOGS = 32;
    /** Main inventory slots 0-35; armor and off hand follow and are never taken from. */
    private static final int MAIN_INVENTORY = 36;

    private static final String MODE_KEY = "evvaza_builder_mode";
    /** "dimension|item id|free|x,y,z;x,y,z…", empty when there is nothing to undo. */
    private static final String UNDO_KEY = "evvaza_builder_undo";
    private static final String[] MODE_NAMES = {"", "Line", "Column", "Wall", "Floor", "Slope"};

    private static final TagKey<Block> LOGS = blockTag("logs");
    private static final TagKey<Block> DIRT = blockTag("dirt");
    private static final TagKey<Block> SAND = blockTag("sand");
    private static final TagKey<Block> SNOW = blockTag("snow");
    private static final TagKey<Block> PICKAXE_MINEABLE = blockTag("mineable/pickaxe");
    private static final TagKey<Block> IRON_ORES = blockTag("iron_ores");
    private static final TagKey<Block> GOLD_ORES = blockTag("gold_ores");
    private static final TagKey<Block> COPPER_ORES = blockTag("copper_ores");

    /**
     * Furnace results by item path. Ancient debris is deliberately absent: the smelting pickaxe
     * never turns it into scrap.
     */
    private static final Map<String, String> SMELTS = Map.ofEntries(
            Map.entry("raw_iron", "iron_ingot"),
            Map.entry("iron_ore", "iron_ingot"),
            Map.entry("deepslate_iron_ore", "iron_ingot"),
            Map.entry("raw_gold", "gold_ingot"),
            Map.entry("gold_ore", "gold_ingot"),
            Map.entry("deepslate_gold_ore", "gold_ingot"),
            Map.entry("nether_gold_ore", "gold_ingot"),
            Map.entry("raw_copper", "copper_ingot"),
            Map.entry("copper_ore", "copper_ingot"),
            Map.entry("deepslate_copper_ore", "copper_ingot"));

    /** Face last attacked per player, so a 3×3 plane lies on the face being mined. */
    private static final Map<UUID, Face> LAST_FACE = new ConcurrentHashMap<>();
    /**
     * Players whose extra blocks are being broken right now. Any break hook reached again for
     * them (NeoForge raises drop events for world-driven breaks too) leaves those blocks alone.
     */
    private static final Set<UUID> BREAKING = ConcurrentHashMap.newKeySet();

    private record Face(BlockPos pos, Direction face) {
    }

    private ToolEngine() {
    }

    // ===== Builder's Brush =====

    /** Raw payload page: 1-5 store a mode on the held brush, 6 undoes, anything else is ignored. */
    public static void selectBuilderMode(ServerPlayer player, int mode) {
        ItemStack brush = heldBrush(player);
        if (brush == null) return;
        if (mode == UNDO) {
            undo(player, brush);
            return;
        }
        // The range check also keeps the MODE_NAMES lookup in bounds; index 0 is never used.
        if (mode < LINE || mode > SLOPE) return;
        CustomData.update(DataComponents.CUSTOM_DATA, brush, tag -> tag.putInt(MODE_KEY, mode));
        player.sendOverlayMessage(Component.literal("Builder's Brush • " + MODE_NAMES[mode]));
    }

    /** Stored mode, 1-5; a fresh or hand-edited stack reads as Line. */
    public static int getBuilderMode(ItemStack tool) {
        int mode = tool.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(MODE_KEY, LINE);
        // Any stored value outside 1..5 falls back to LINE.
        return mode >= LINE && mode <= SLOPE ? mode : LINE;
    }

    public static int getBuilderCount(ItemStack tool) {
        return tool.isEmpty() ? 0 : BUILDER_COUNT;
    }

    /**
     * Positions a placement covers, before any check: the client outlines the replaceable ones
     * and the server places into them. Orientation follows the player's horizontal look: Line is
     * a row across the view centred on start, Column rises from start, Wall stacks that row
     * upward, Floor is a square centred on start, Slope climbs away from the player.
     */
    public static List<BlockPos> getPlacementPositions(Player player, BlockPos start, int mode, int count) {
        // The count is clamped to 1..BUILDER_COUNT, so the 0 returned for an empty stack still
        // yields one position.
        int n = Math.max(1, Math.min(BUILDER_COUNT, count));
        Vec3 look = player.getLookAngle();
        int fx = 0;
        int fz = 0;
        // Ties go to the x axis. For example, a look of (0.7, 0, 0.7) faces +x.
        if (Math.abs(look.x) >= Math.abs(look.z)) fx = look.x >= 0 ? 1 : -1;
        else fz = look.z >= 0 ? 1 : -1;
        // Right-hand side of the facing, so rows run across the view.
        int rx = -fz;
        int rz = fx;
        // For n = 5, half = 2 and i runs from -2 to 2. For an even n such as 4, i runs from -2 to
        // 1, putting the extra block on the left.
        int half = n / 2;
        List<BlockPos> positions = new ArrayList<>();
        switch (mode) {
            case LINE -> {
                for (int i = -half; i < n - half; i++) positions.add(start.offset(rx * i, 0, rz * i));
            }
            case COLUMN -> {
                for (int i = 0; i < n; i++) positions.add(start.offset(0, i, 0));
            }
            case WALL -> {
                for (int y = 0; y < n; y++) {
                    for (int i = -half; i < n - half; i++) positions.add(start.offset(rx * i, y, rz * i));
                }
            }
            case FLOOR -> {
                for (int a = -half; a < n - half; a++) {
                    // a runs across the view and b along it, giving an n×n square.
                    for (int b = -half; b < n - half; b++) positions.add(start.offset(rx * a + fx * b, 0, rz * a + fz * b));
                }
            }
            case SLOPE -> {
                // Each step moves one block forward and one block up.
                for (int i = 0; i < n; i++) positions.add(start.offset(fx * i, i, fz * i));
            }
            default -> {
            }
        }
        return positions;
    }

    /**
     * Right-click with the brush. The client only answers (cooldown FAIL, else SUCCESS so the arm
     * swings); the server traces the targeted face like the preview does, picks the block (the
     * block held in the other hand, else the first block in a Builder's Box), and fills the
     * replaceable, unoccupied, modifiable positions, taking each block from the box first and
     * then from the inventory. Costs 1 durability and 0.5 s per use.
     */
    public static InteractionResult useBuilder(Level level, Player player, InteractionHand hand) {
        ItemStack brush = player.getItemInHand(hand);
        // The cooldown is checked before the side test, so client and server refuse the same
        // clicks.
        if (player.getCooldowns().isOnCooldown(brush)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        BlockHitResult hit = target(serverLevel, player);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        // Filling starts in the block next to the clicked face, not in the clicked block.
        BlockPos start = hit.getBlockPos().relative(hit.getDirection());

        ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        ItemStack box = findBox(player);
        // Items that may not sit in containers (shulker boxes) would lose their contents.
        BlockItem block = other.getItem() instanceof BlockItem held && held.canFitInsideContainerItems() ? held : null;
        // With no usable block in the other hand, the box's first block is used.
        if (block == null && box != null) block = BuildersBoxItem.peekBlock(box, null);
        if (block == null) {
            serverPlayer.sendOverlayMessage(Component.literal("Hold a block in your other hand or fill a Builder's Box."));
            return InteractionResult.FAIL;
        }

        BlockState placed = block.getBlock().defaultBlockState();
        boolean free = player.hasInfiniteMaterials();
        ClaimState claims = ClaimState.get(serverLevel);
        List<BlockPos> done = new ArrayList<>();
        boolean denied = false;
        boolean empty = false;
        for (BlockPos pos : getPlacementPositions(player, start, getBuilderMode(brush), getBuilderCount(brush))) {
            // Unloaded, out-of-height and occupied non-replaceable positions are skipped silently
            // and do not count as denied.
            if (!serverLevel.hasChunkAt(pos) || serverLevel.isOutsideBuildHeight(pos) || !serverLevel.getBlockState(pos).canBeReplaced()) continue;
            if (!claims.canModify(serverPlayer, serverLevel, pos)) {
                denied = true;
                continue;
            }
            // Never seal a player or mob inside the new blocks.
            if (!serverLevel.getEntitiesOfClass(LivingEntity.class, new AABB(pos)).isEmpty()) continue;
            // Running out stops the whole fill. Blocks already placed stay and are still recorded
            // for undo.
            if (!free && !takeOne(player, box, block, other)) {
                empty = true;
                break;
            }
            // Flag 3 updates neighbours and sends the change to clients.
            serverLevel.setBlock(pos, placed, 3);
            done.add(pos);
        }
        // When nothing is placed there is no cooldown, no durability cost, and the previous undo
        // record stays.
        if (done.isEmpty()) {
            serverPlayer.sendOverlayMessage(Component.literal(empty ? "No " + new ItemStack(block).getHoverName().getString() + " left."
                    : denied ? "This land is claimed." : "Nothing to place here."));
            return InteractionResult.FAIL;
        }
        player.getInventory().setChanged();
        saveUndo(brush, serverLevel, block, done, free);
        player.getCooldowns().addCooldown(brush, BUILDER_COOLDOWN);
        serverLevel.playSound(null, start, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.7F, 1.3F);
        // Durability is taken last because the brush stack may break and become empty here.
        brush.hurtAndBreak(1, player, hand);
        return InteractionResult.SUCCESS;
    }

    /** TOOL definitions reach here from EvvazaGameplay; only the brush has a use action. */
    public static InteractionResult useTool(ServerLevel level, ServerPlayer player, InteractionHand hand, ContentDefinition content) {
        if (content.effect().equals("builder")) return useBuilder(level, player, hand);
        return InteractionResult.PASS;
    }

    /** Removes the last placement's blocks that are still in place and gives them back. */
    private static void undo(ServerPlayer player, ItemStack brush) {
        String raw = brush.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr(UNDO_KEY, "");
        // A limit of -1 keeps trailing empty fields, so a record with no positions still splits
        // into four parts. The empty default splits into one part and reads as nothing to undo.
        String[] parts = raw.split("\\|", -1);
        if (parts.length < 4) {
            player.sendOverlayMessage(Component.literal("Nothing to undo."));
            return;
        }
        ServerLevel level = player.level();
        // Returning before the record is cleared keeps the undo available for when the player is
        // back in that dimension.
        if (!parts[0].equals(level.dimension().identifier().toString())) {
            player.sendOverlayMessage(Component.literal("The last placement is in another dimension."));
            return;
        }
        // The record is cleared before any block is removed, so a repeated undo can never remove
        // or refund the same placement twice.
        CustomData.update(DataComponents.CUSTOM_DATA, brush, tag -> tag.putString(UNDO_KEY, ""));
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(parts[1]));
        if (!(item instanceof BlockItem block)) return;
        ClaimState claims = ClaimState.get(level);
        int removed = 0;
        for (String entry : parts[3].split(";")) {
            BlockPos pos = parsePos(entry);
            if (pos == null) continue;
            // Only blocks still of the placed kind are taken; anything changed since stays.
            if (!level.hasChunkAt(pos) || !level.getBlockState(pos).is(block.getBlock()) || !claims.canModify(player, level, pos)) continue;
            level.removeBlock(pos, false);
            removed++;
        }
        // Blocks are refunded only when the placement was paid for ('0' in the record) and the
        // player undoing it is not in creative.
        if (removed > 0 && parts[2].equals("0") && !player.hasInfiniteMaterials()) giveBack(player, item, removed);
        player.sendOverlayMessage(Component.literal("Undid " + removed + (removed == 1 ? " block." : " blocks.")));
    }

    private static void saveUndo(ItemStack brush, ServerLevel level, BlockItem block, List<BlockPos> done, boolean free) {
        StringBuilder value = new StringBuilder(level.dimension().identifier().toString())
                .append('|').append(BuiltInRegistries.ITEM.getKey(block)).append('|').append(free ? '1' : '0').append('|');
        for (int i = 0; i < done.size(); i++) {
            BlockPos pos = done.get(i);
            if (i > 0) value.append(';');
            value.append(pos.getX()).append(',').append(pos.getY()).append(',').append(pos.getZ());
        }
        String encoded = value.toString();
        CustomData.update(DataComponents.CUSTOM_DATA, brush, tag -> tag.putString(UNDO_KEY, encoded));
    }

    private static BlockPos parsePos(String entry) {
        String[] xyz = entry.split(",");
        if (xyz.length != 3) return null;
        try {
            return new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Builder's Box first, then inventory, then dropped at the player's feet. */
    private static void giveBack(ServerPlayer player, Item item, int count) {
        ItemStack box = findBox(player);
        // Refunds are split into full stacks. For example, 25 blocks with a stack size of 64 make
        // one stack.
        int max = new ItemStack(item).getMaxStackSize();
        while (count > 0) {
            ItemStack stack = new ItemStack(item, Math.min(max, count));
            // The count is taken off before inserting, so blocks that neither the box nor the
            // inventory accept are dropped rather than retried.
            count -= stack.getCount();
            if (box != null && BuildersBoxItem.insertBlock(box, stack)) continue;
            // The remainder left after Inventory.add is what gets dropped.
            if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false, Prediction.SERVER_ONLY);
        }
        player.getInventory().setChanged();
    }

    /** One block of the chosen kind: from the box, then the other hand, then the main inventory. */
    private static boolean takeOne(Player player, ItemStack box, BlockItem block, ItemStack other) {
        // peekBlock answers the requested block only when the box holds it; takeBlock would
        // otherwise fall back to another kind.
        if (box != null && BuildersBoxItem.peekBlock(box, block) == block && !BuildersBoxItem.takeBlock(box, block).isEmpty()) {
            return true;
        }
        // The other hand comes before inventory slots. It is the stack the block kind was read
        // from.
        if (other.is(block)) {
            other.shrink(1);
            return true;
        }
        // The min also guards inventories with fewer than 36 slots.
        int size = Math.min(MAIN_INVENTORY, player.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.is(block)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    private static ItemStack findBox(Player player) {
        Item boxItem = ModItems.get("builders_box");
        // The off hand is checked first, then the main hand, then main inventory slots in order.
        if (player.getOffhandItem().is(boxItem)) return player.getOffhandItem();
        if (player.getMainHandItem().is(boxItem)) return player.getMainHandItem();
        int size = Math.min(MAIN_INVENTORY, player.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(boxItem)) return stack;
        }
        return null;
    }

    private static ItemStack heldBrush(Player player) {
        Item brush = ModItems.get("builders_tool");
        if (player.getMainHandItem().is(brush)) return player.getMainHandItem();
        if (player.getOffhandItem().is(brush)) return player.getOffhandItem();
        return null;
    }

    /** The block the player aims at within reach, traced as the crosshair does. */
    private static BlockHitResult target(ServerLevel level, Player player) {
        Vec3 eye = player.getEyePosition();
        // Reach is the player's block interaction range attribute.
        Vec3 end = eye.add(player.getLookAngle().scale(player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE)));
        // OUTLINE hits what the crosshair outlines. Fluid NONE aims through water at the block
        // behind it.
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    // ===== Claim protection =====

    /** False cancels the break: claimed chunks, and blocks the smelting or ender pick harvest itself. */
    public static boolean beforeBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return true;
        // The claim check runs first, so creative players and block entities are protected as
        // well.
        if (!ClaimState.get(serverLevel).canModify(serverPlayer, serverLevel, pos)) {
            serverPlayer.sendOverlayMessage(Component.literal("This land is claimed."));
            return false;
        }
        // Extra blocks broken inside afterBreak keep their plain result here. harvest is given no
        // block entity, so blocks that have one always take the normal break.
        if (BREAKING.contains(player.getUUID()) || player.hasInfiniteMaterials() || blockEntity != null) return true;
        // The drops of these two tools must be changed before they reach the world, which the
        // after-break hooks cannot do on either loader, so the tool breaks the block itself and
        // the normal break is cancelled (the client is sent the block, now air).
        ItemStack tool = player.getMainHandItem();
        // The smelting pickaxe takes over only for iron, gold and copper ore tags; the ender pick
        // takes over every block.
        boolean smelting = tool.is(ModItems.get("smelting_pickaxe")) && isSmeltableOre(state);
        boolean ender = tool.is(ModItems.get("ender_pick"));
        if (!smelting && !ender) return true;
        // The block is removed and its drops handed out here, so returning false only stops the
        // vanilla break from running a second time.
        harvest(serverLevel, serverPlayer, pos, state, null, tool);
        return false;
    }

    /** FAIL (cancels) when the player may not modify the clicked block or the block placed against it. */
    public static InteractionResult useProtectedBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        ClaimState claims = ClaimState.get(serverLevel);
        BlockPos pos = hit.getBlockPos();
        boolean allowed = claims.canModify(serverPlayer, serverLevel, pos);
        // Placing a block also needs permission at the neighbouring position it would go into.
        if (allowed && player.getItemInHand(hand).getItem() instanceof BlockItem) {
            allowed = claims.canModify(serverPlayer, serverLevel, pos.relative(hit.getDirection()));
        }
        if (allowed) return InteractionResult.PASS;
        serverPlayer.sendOverlayMessage(Component.literal("This land is claimed."));
        return InteractionResult.FAIL;
    }

    /**
     * Remembers the attacked face for 3×3 mining. PASS lets mining go on; FAIL in a claimed chunk
     * stops it on Fabric (NeoForge cancels only on SUCCESS, so there beforeBreak protects).
     */
    public static InteractionResult onAttackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // The position is stored immutable because callers may pass a mutable one. A null face is
        // not recorded.
        if (face != null) LAST_FACE.put(player.getUUID(), new Face(pos.immutable(), face));
        if (ClaimState.get(serverLevel).canModify(serverPlayer, serverLevel, pos)) return InteractionResult.PASS;
        serverPlayer.sendOverlayMessage(Component.literal("This land is claimed."));
        return InteractionResult.FAIL;
    }

    // ===== Mining tools =====

    /**
     * Runs after a survival player broke a block (Fabric AFTER, NeoForge drops event). Sneaking
     * with the lumberjack axe, tunnel pickaxe or excavator shovel breaks the matching extra
     * blocks, each checked against claims and costing 1 durability, until the tool breaks.
     */
    public static void afterBreak(Level level, Player player, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return;
        // The face is removed on every break, even one that does nothing, so a stale face never
        // carries over to a later block.
        Face face = LAST_FACE.remove(player.getUUID());
        // Creative breaks raise no drop event on NeoForge, so they are skipped on both loaders.
        if (!player.isShiftKeyDown() || player.hasInfiniteMaterials()) return;
        ItemStack tool = player.getMainHandItem();
        Predicate<BlockState> accepts;
        List<BlockPos> extras;
        if (tool.is(ModItems.get("lumberjack_axe")) && state.is(LOGS)) {
            accepts = s -> s.is(LOGS);
            extras = connectedLogs(serverLevel, pos);
        } else if (tool.is(ModItems.get("tunnel_pickaxe")) && state.is(PICKAXE_MINEABLE)) {
            accepts = s -> s.is(PICKAXE_MINEABLE);
            extras = plane(player, pos, face);
        } else if (tool.is(ModItems.get("excavator_shovel")) && isSoftTerrain(state)) {
            accepts = ToolEngine::isSoftTerrain;
            extras = plane(player, pos, face);
        } else {
            return;
        }
        // add returns false when this player is already mid-run, so blocks broken by harvest below
        // cannot start another area break; the finally clears the mark even if a break throws.
        if (!BREAKING.add(player.getUUID())) return;
        try {
            ClaimState claims = ClaimState.get(serverLevel);
            for (BlockPos extra : extras) {
                // The tool turns empty once it breaks, which ends the run.
                if (tool.isEmpty()) break;
                if (!serverLevel.hasChunkAt(extra) || !claims.canModify(serverPlayer, serverLevel, extra)) continue;
                BlockState extraState = serverLevel.getBlockState(extra);
                // Containers and other block entities are only ever broken by hand.
                if (extraState.isAir() || !accepts.test(extraState) || serverLevel.getBlockEntity(extra) != null) continue;
                harvest(serverLevel, serverPlayer, extra, extraState, null, tool);
            }
        } finally {
            BREAKING.remove(player.getUUID());
        }
    }

    /**
     * Breaks one block as the player with the held tool: drops as vanilla would (none when the
     * tool is not right for the block), smelted for the smelting pickaxe, into the inventory for
     * the ender pick (what does not fit falls), then 1 durability plus 1 per smelted drop.
     */
    private static void harvest(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        boolean drops = player.hasCorrectToolForDrops(state);
        // Drops are worked out while the block is still in place. They are empty when the held
        // tool cannot harvest the block.
        List<ItemStack> items = drops ? Block.getDrops(state, level, pos, blockEntity, player, tool) : List.of();
        // Event 2001 with the block id plays the vanilla break particles and sound.
        level.levelEvent(2001, pos, Block.getId(state));
        level.removeBlock(pos, false);
        // Extra block results such as experience are spawned only when the block also dropped
        // items.
        if (drops) state.spawnAfterBreak(level, pos, tool, true);
        boolean smelting = tool.is(ModItems.get("smelting_pickaxe"));
        boolean ender = tool.is(ModItems.get("ender_pick"));
        int smelted = 0;
        for (ItemStack item : items) {
            ItemStack stack = item;
            if (smelting) {
                ItemStack result = smelt(stack);
                // smelt returns the same instance when there is no furnace result, so an identity
                // check is enough to tell.
                if (result != stack) {
                    stack = result;
                    smelted++;
                }
            }
            // Inventory.add leaves whatever did not fit in the stack. That remainder falls through
            // to be dropped as an item.
            if (ender && player.getInventory().add(stack)) continue;
            if (!stack.isEmpty()) pop(level, pos, stack);
        }
        if (ender) player.getInventory().setChanged();
        // smelted counts drop stacks, not items. For example, one ore dropping a single stack of 3
        // raw iron costs 1 + 1 = 2 durability.
        tool.hurtAndBreak(1 + smelted, player, InteractionHand.MAIN_HAND);
    }

    /** The furnace result of a drop with the same count, or the drop itself. */
    private static ItemStack smelt(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only vanilla items are looked up, since the table keys are vanilla paths.
        String result = id.getNamespace().equals("minecraft") ? SMELTS.get(id.getPath()) : null;
        if (result == null) return stack;
        // The count is kept. For example, 3 raw copper give 3 copper ingots.
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(result)), stack.getCount());
    }

    private static void pop(ServerLevel level, BlockPos pos, ItemStack stack) {
        // The item spawns at the block centre with the normal pickup delay.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    private static boolean isSmeltableOre(BlockState state) {
        return state.is(IRON_ORES) || state.is(GOLD_ORES) || state.is(COPPER_ORES);
    }

    /** Dirt, sand, gravel, clay, snow and soul soil, as the excavator tooltip lists them. */
    private static boolean isSoftTerrain(BlockState state) {
        return state.is(DIRT) || state.is(SAND) || state.is(SNOW)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY) || state.is(Blocks.SOUL_SOIL);
    }

    /** Logs touching the broken one (diagonals included), nearest first, up to MAX_LOGS - 1. */
    private static List<BlockPos> connectedLogs(ServerLevel level, BlockPos origin) {
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(origin);
        queue.add(origin);
        // The cap is MAX_LOGS - 1 = 31 extra logs. Breadth-first order takes nearer logs first.
        while (!queue.isEmpty() && found.size() < MAX_LOGS - 1) {
            BlockPos current = queue.poll();
            for (int dx = -1; dx <= 1 && found.size() < MAX_LOGS - 1; dx++) {
                for (int dy = -1; dy <= 1 && found.size() < MAX_LOGS - 1; dy++) {
                    for (int dz = -1; dz <= 1 && found.size() < MAX_LOGS - 1; dz++) {
                        BlockPos next = current.offset(dx, dy, dz);
                        // Marking seen before the other checks tests each position once. The
                        // origin is pre-marked, so it is never returned.
                        if (!seen.add(next) || !level.hasChunkAt(next) || !level.getBlockState(next).is(LOGS)) continue;
                        found.add(next);
                        queue.add(next);
                    }
                }
            }
        }
        return found;
    }

    /**
     * The 8 blocks around pos in the plane facing the mined face: the remembered face when it
     * was for this block, else the axis the player looks along most.
     */
    private static List<BlockPos> plane(Player player, BlockPos pos, Face face) {
        int ax;
        int ay;
        int az;
        // A remembered face counts only when it was recorded for this exact block.
        if (face != null && face.pos().equals(pos)) {
            ax = face.face().getStepX();
            ay = face.face().getStepY();
            az = face.face().getStepZ();
        } else {
            Vec3 look = player.getLookAngle();
            double x = Math.abs(look.x);
            double y = Math.abs(look.y);
            double z = Math.abs(look.z);
            // Ties go to x, then y. A step on x means the plane spans y and z (offset(0, a, b)).
            ax = x >= y && x >= z ? 1 : 0;
            ay = ax == 0 && y >= z ? 1 : 0;
            az = ax == 0 && ay == 0 ? 1 : 0;
        }
        List<BlockPos> positions = new ArrayList<>();
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) continue;
                if (ax != 0) positions.add(pos.offset(0, a, b));
                else if (ay != 0) positions.add(pos.offset(a, 0, b));
                else positions.add(pos.offset(a, b, 0));
            }
        }
        return positions;
    }

    private static TagKey<Block> blockTag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }
}
