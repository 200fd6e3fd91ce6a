// Stand-in host: the console of the stand-in client joined to the integrated server. Lines are the player's own input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Beside the server console's lines (which it passes on), these lines stand for the local player's input:
 *   key NAME|CODE [down|up|press]   a key (code, mapping name, or alt/ralt/esc/h/1-9); default press
 *   bind NAME CODE                  bind a key mapping (the spell keys start unbound)
 *   mouse X Y [BUTTON]              move the mouse over the open screen, and click BUTTON (0 left)
 *   scroll X Y AMOUNT               turn the mouse wheel over the open screen (negative: down)
 *   screen / hud / tooltip          print the open screen, the HUD, the held item's tooltip
 *   outline X Y Z [FACE]            look at a block: print the block outline (and any preview)
 *   particles                       the particles spawned since last asked
 * The client ticks at the end of each server tick (one after each line, more with /tick step).
 * What the client's loader does at its points (connection, ticks, HUD, tooltip, outline) is the Hooks given; Fabric's by default.
 */
public class StandInClientConsole {
    /** The loader's part of the client, as StandInHooks is the server's. */
    public interface Hooks {
        /** Payloads cross between the client and the player's server while active holds; tick runs after each server tick of its server. */
        void connect(ServerPlayer player, BooleanSupplier active, Runnable tick);
        void disconnect();
        void startTick(Minecraft minecraft);
        void endTick(Minecraft minecraft);
        void hud(GuiGraphicsExtractor graphics);
        void tooltip(ItemStack stack, List<Component> lines);
        void outline(LevelRenderState state, BlockHitResult hit);
    }

    /** Fabric API's client events and networking. */
    public static final class FabricHooks implements Hooks {
        @Override
        public void connect(ServerPlayer player, BooleanSupplier active, Runnable tick) {
            ClientPlayNetworking.connect(payload -> ServerPlayNetworking.receive(player, payload));
            ServerPlayNetworking.addClient((to, payload) -> {
                if (to == player && active.getAsBoolean()) ClientPlayNetworking.receive(payload);
            });
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                if (active.getAsBoolean() && server == player.getServer()) tick.run();
            });
            ClientPlayConnectionEvents.INIT.invoker().onPlayInit(new ClientPacketListener(), Minecraft.getInstance());
        }

        @Override
        public void disconnect() {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance());
            ClientPlayNetworking.connect(null);
        }

        @Override public void startTick(Minecraft minecraft) { ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(minecraft); }

        @Override public void endTick(Minecraft minecraft) { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft); }

        @Override public void hud(GuiGraphicsExtractor graphics) { HudElementRegistry.ELEMENTS.values().forEach(element -> element.render(graphics, DeltaTracker.ZERO)); }

        /**
         * Tooltip callbacks always get the empty context and the NORMAL flag. The game passes the
         * level's context, and ADVANCED while advanced tooltips are on.
         */
        @Override public void tooltip(ItemStack stack, List<Component> lines) { ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines); }

        @Override public void outline(LevelRenderState state, BlockHitResult hit) { LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.invoker().afterBlockOutlineExtraction(() -> state, hit); }
    }

    private static final Map<String, Integer> KEYS = Map.of("alt", 342, "ralt", 346, "esc", 256, "h", 72);
    private final StandInConsole server;
    private final PrintStream out;
    private final Hooks hooks;
    private final Minecraft minecraft = Minecraft.getInstance();
    private ServerPlayer serverPlayer;
    private int mouseX, mouseY;

    public StandInClientConsole(StandInConsole server, PrintStream out) {
        this(server, out, new FabricHooks());
    }

    public StandInClientConsole(StandInConsole server, PrintStream out, Hooks hooks) {
        this.server = server;
        this.out = out;
        this.hooks = hooks;
    }

    /** The local player joins as (a mirror of) the server's player: connection, INIT, clientbound payloads. */
    public void connect(ServerPlayer player) {
        serverPlayer = player;
        minecraft.player = new LocalPlayer(player);
        minecraft.level = new ClientLevel(player.level());
        hooks.connect(player, () -> serverPlayer == player, this::tick);
    }

    public void disconnect() {
        if (serverPlayer == null) return;
        hooks.disconnect();
        minecraft.gui.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        serverPlayer = null;
    }

    public StandInConsole server() { return server; }

    public void run(BufferedReader in) throws IOException {
        String line;
        while (serverPlayer != null && serverPlayer.getServer().isRunning() && (line = in.readLine()) != null) handle(line.trim());
        if (serverPlayer != null && serverPlayer.getServer().isRunning()) handle("/stop");
    }

    public void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        Screen before = minecraft.gui.screen();
        String[] words = line.split("\\s+");
        boolean client = true;
        try {
            switch (words[0]) {
                case "key" -> key(code(words[1]), words.length > 2 ? words[2] : "press");
                case "bind" -> {
                    KeyMapping mapping = KeyMapping.byName(words[1]);
                    if (mapping == null) throw new IllegalArgumentException("No key mapping " + words[1]);
                    mapping.setKey(new InputConstants.Key(code(words[2])));
                }
                case "mouse" -> mouse(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : -1);
                case "scroll" -> {
                    mouse(Integer.parseInt(words[1]), Integer.parseInt(words[2]), -1);
                    if (minecraft.gui.screen() != null) minecraft.gui.screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                }
                case "screen" -> printScreen();
                case "hud" -> print("hud", hud().drawn());
                case "tooltip" -> tooltip().forEach(text -> out.println("[tooltip] " + text));
                case "outline" -> out.println("[outline] " + outline(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])),
                        words.length > 4 ? Direction.valueOf(words[4].toUpperCase()) : Direction.UP));
                case "particles" -> {
                    if (minecraft.level != null) minecraft.level.particles.forEach(p -> out.printf("[particles] %s at %.1f %.1f %.1f%n", p.particle(), p.x(), p.y(), p.z()));
                    if (minecraft.level != null) minecraft.level.particles.clear();
                }
                default -> client = false;
            }
        } catch (RuntimeException e) {
            out.println("[error] " + e);
            e.printStackTrace(out);
        }
        if (client) {
            if (serverPlayer != null && serverPlayer.getServer().isRunning()) serverPlayer.getServer().tickServer();
        } else {
            server.handle(line);
            if (serverPlayer != null && !serverPlayer.getServer().isRunning()) disconnect();
        }
        Component overlay = minecraft.gui.overlayMessage;
        if (overlay != null && minecraft.player != null) out.println("[" + minecraft.player.getGameProfile().name() + " client actionbar] " + overlay.getString());
        minecraft.gui.overlayMessage = null;
        Screen after = minecraft.gui.screen();
        if (after != before) out.println(after == null ? "[client] screen closed" : "[client] screen opened: " + after.getTitle().getString());
    }

    /** One client tick: the start event, the open screen, vanilla hotbar keys, the end event. */
    public void tick() {
        if (minecraft.player == null) return;
        minecraft.player.refresh();
        hooks.startTick(minecraft);
        if (minecraft.gui.screen() != null) minecraft.gui.screen().tick();
        for (int i = 0; i < 9; i++) {
            while (minecraft.options.keyHotbarSlots[i].consumeClick()) if (minecraft.gui.screen() == null) serverPlayer.getInventory().setSelectedSlot(i);
        }
        hooks.endTick(minecraft);
    }

    private static int code(String word) {
        if (KEYS.containsKey(word)) return KEYS.get(word);
        if (word.matches("[1-9]")) return 48 + Integer.parseInt(word);
        if (word.matches("-?\\d+")) return Integer.parseInt(word);
        KeyMapping mapping = KeyMapping.byName(word);
        if (mapping == null) throw new IllegalArgumentException("No key " + word);
        if (mapping.isUnbound()) throw new IllegalArgumentException(word + " is unbound");
        return mapping.keyCode();
    }

    /** Down goes to the open screen, else clicks the key's mappings; up releases them and goes to the screen. */
    public void key(int code, String action) {
        InputConstants.Key key = new InputConstants.Key(code);
        if (!action.equals("up")) {
            InputConstants.setKeyDown(code, true);
            if (minecraft.gui.screen() != null) {
                minecraft.gui.screen().keyPressed(new KeyEvent(code));
            } else {
                KeyMapping.click(key);
                KeyMapping.set(key, true);
            }
        }
        if (!action.equals("down")) {
            InputConstants.setKeyDown(code, false);
            KeyMapping.set(key, false);
            if (minecraft.gui.screen() != null) minecraft.gui.screen().keyReleased(new KeyEvent(code));
        }
    }

    /** The mouse moves (the screen draws a frame there, so hover follows), then clicks if a button is given. */
    public void mouse(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        screen.extractRenderState(new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT), x, y, 0);
        if (button >= 0) screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    /** The open screen as it draws at the mouse position (null if none). */
    public GuiGraphicsExtractor screen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) return null;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    private void printScreen() {
        GuiGraphicsExtractor graphics = screen();
        if (graphics == null) {
            out.println("[screen] none");
            return;
        }
        out.println("[screen] " + minecraft.gui.screen().getTitle().getString());
        graphics.textLines().forEach(text -> out.println("[screen] " + text));
    }

    /** The HUD elements as they draw. */
    public GuiGraphicsExtractor hud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        hooks.hud(graphics);
        return graphics;
    }

    private void print(String what, List<GuiGraphicsExtractor.Drawn> drawn) {
        if (drawn.isEmpty()) out.println("[" + what + "] nothing drawn");
        drawn.forEach(d -> out.println("[" + what + "] " + d));
    }

    /** The held item's tooltip: its lines, then what the tooltip callbacks add. */
    public List<String> tooltip() {
        ItemStack stack = minecraft.player.getMainHandItem();
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
        hooks.tooltip(stack, lines);
        return lines.stream().map(Component::getString).toList();
    }

    /** Looking at the block's face: the outline after the extraction event, as the blocks its boxes cover. */
    public String outline(BlockPos pos, Direction face) {
        LevelRenderState state = new LevelRenderState();
        boolean air = minecraft.level.getBlockState(pos).isAir();
        // Every block that is not air gets a full-cube outline. The game uses the block's own
        // outline shape, so slabs, stairs and the like show as whole blocks here.
        state.blockOutlineRenderState = air ? null : new BlockOutlineRenderState(pos, false, false, Shapes.block());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        hooks.outline(state, hit);
        BlockOutlineRenderState outline = state.blockOutlineRenderState;
        if (outline == null) return "none";
        StringBuilder text = new StringBuilder(outline.shape().toAabbs().size() + " boxes around " + at(outline.pos()) + ":");
        for (AABB box : outline.shape().toAabbs()) {
            text.append(" (").append(at(outline.pos().offset((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ)))).append(')');
        }
        return text.toString();
    }

    private static String at(BlockPos pos) { return pos.getX() + " " + pos.getY() + " " + pos.getZ(); }
}
