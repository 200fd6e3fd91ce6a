// Stand-in host: the console of a stand-in server. Each line is a command or an input of the current player.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.ClickType;

/**
 * Lines starting with "/" run as commands of the current player. The other lines stand for the
 * player's own input:
 *   join NAME            a player joins (and becomes the current player)
 *   as NAME              speak for another online player
 *   leave                the current player disconnects
 *   slot N               pick hotbar slot N (0-8)
 *   use [off]            use the item in the main (or off) hand
 *   release              let go of the item being used (a drawn bow, a charged trident)
 *   useon X Y Z [FACE]   use the held item on a block face (default up)
 *   break X Y Z [FACE]   attack and break a block (on its FACE, default up); shows the player's destroy speed for it
 *   sneak on|off         hold or release the sneak key
 *   sprint on|off        start or stop sprinting (under water: swimming)
 *   click N [shift]      click slot N of the open menu (shift: shift-click; -999: outside it, throwing the carried stack)
 *   attack ID / interact ID   hit or use the entity with that id
 *   payload ID [VALUES]  the client sends payload ID; values are byte:N, bool:B, int:N or str:S
 *   inspect [ID]         what a player could see of an entity (or of the current player), and the
 *                        values of its attributes that carry modifiers
 *   block X Y Z          the block state at a position
 * After each line the server runs one tick; "/tick step N" runs more.
 */
public class StandInConsole implements StandInHooks.Handler {
    private final MinecraftServer server;
    private final PrintStream out;
    private final PayloadReceiver payloads;
    private ServerPlayer current;

    /** Hands a payload, as bytes from the player's client, to the loader's receivers. */
    public interface PayloadReceiver {
        boolean receive(ServerPlayer player, Identifier id, RegistryFriendlyByteBuf bytes);
    }

    public StandInConsole(MinecraftServer server, PrintStream out, PayloadReceiver payloads) {
        this.server = server;
        this.out = out;
        this.payloads = payloads;
    }

    public ServerPlayer current() { return current; }

    @Override
    public void show(ServerPlayer player, String channel, Component text) {
        out.println("[" + (player == null ? "server" : player.getGameProfile().name()) + " " + channel + "] " + text.getString());
    }

    /** Reads lines until end of input or until the server stops. */
    public void run(BufferedReader in) throws IOException {
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            handle(line.trim());
        }
        server.stopServer();
    }

    public void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, current), line.substring(1));
            } else {
                input(line.split("\\s+"));
            }
        } catch (RuntimeException e) {
            out.println("[error] " + e);
            e.printStackTrace(out);
        }
        if (server.isRunning()) server.tickServer();
    }

    private void input(String[] words) {
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "as" -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                if (player == null) out.println("[console] No such player: " + words[1]);
                else current = player;
            }
            case "leave" -> {
                server.getPlayerList().remove(requirePlayer());
                out.println("[server] " + current.getGameProfile().name() + " left the game");
                current = server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().getFirst();
            }
            case "slot" -> requirePlayer().getInventory().setSelectedSlot(Integer.parseInt(words[1]));
            case "use" -> out.println("[console] use: " + PlayerActions.useItem(requirePlayer(), words.length > 1 && words[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));
            case "release" -> requirePlayer().releaseUsingItem();
            case "useon" -> out.println("[console] useon: " + PlayerActions.useItemOn(requirePlayer(), pos(words, 1), words.length > 4 ? Direction.valueOf(words[4].toUpperCase()) : Direction.UP));
            case "break" -> {
                float speed = PlayerActions.destroySpeed(requirePlayer(), pos(words, 1));
                boolean broken = PlayerActions.breakBlock(current, pos(words, 1), words.length > 4 ? Direction.valueOf(words[4].toUpperCase()) : Direction.UP);
                out.println("[console] break: " + broken + String.format(" (speed %.2f)", speed));
            }
            case "sneak" -> requirePlayer().setShiftKeyDown(words[1].equals("on"));
            case "sprint" -> requirePlayer().setSprinting(words[1].equals("on"));
            case "click" -> {
                var menu = requirePlayer().containerMenu;
                menu.clicked(Integer.parseInt(words[1]), 0, words.length > 2 && words[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, current);
                int slot = Integer.parseInt(words[1]);
                out.println("[console] click: slot " + words[1] + " holds " + (slot < 0 ? "nothing" : menu.getSlot(slot).getItem()) + ", carried " + menu.getCarried());
            }
            case "attack" -> PlayerActions.attack(requirePlayer(), entity(words[1]));
            case "interact" -> out.println("[console] interact: " + PlayerActions.interact(requirePlayer(), entity(words[1])));
            case "payload" -> payload(words);
            case "inspect" -> out.println("[console] " + describe(words.length > 1 ? entity(words[1]) : requirePlayer()));
            case "block" -> out.println("[console] " + requirePlayer().level().getBlockState(pos(words, 1)));
            default -> out.println("[console] Unknown input: " + String.join(" ", words));
        }
    }

    /** A player joins with a fixed UUID derived from the name, so a rejoin finds the saved data. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        player.setPos(0.5, MinecraftServer.SPAWN_Y, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        current = player;
        out.println("[server] " + name + " joined the game");
        return player;
    }

    private void payload(String[] words) {
        RegistryFriendlyByteBuf bytes = new RegistryFriendlyByteBuf();
        for (int i = 2; i < words.length; i++) {
            String[] typed = words[i].split(":", 2);
            switch (typed[0]) {
                case "byte" -> bytes.writeByte(Integer.parseInt(typed[1]));
                case "bool" -> bytes.writeBoolean(Boolean.parseBoolean(typed[1]));
                case "int" -> bytes.writeVarInt(Integer.parseInt(typed[1]));
                case "str" -> bytes.writeUtf(typed[1]);
                default -> throw new IllegalArgumentException("Unknown value " + words[i]);
            }
        }
        Identifier id = Identifier.parse(words[1]);
        if (!payloads.receive(requirePlayer(), id, bytes)) out.println("[console] No receiver for payload " + id);
    }

    /** Position, health, effects, a villager's profession, fire and the mod's tags of an entity. */
    private static String describe(Entity entity) {
        StringBuilder text = new StringBuilder(entity.getName().getString() + " #" + entity.getId()
                + String.format(" at %.1f %.1f %.1f", entity.getX(), entity.getY(), entity.getZ()));
        if (!entity.isAlive()) text.append(" dead");
        if (entity instanceof LivingEntity living) {
            text.append(String.format(" health %.1f/%.1f", living.getHealth(), living.getMaxHealth()));
            living.getActiveEffects().forEach(effect -> text.append(" effect ").append(effect.getEffect().getRegisteredName())
                    .append(' ').append(effect.getAmplifier() + 1).append(" for ").append(effect.getDuration()));
            living.getAttributes().getAttributes().stream().filter(attribute -> !attribute.getModifiers().isEmpty())
                    .forEach(attribute -> text.append(String.format(" %s %.3f", attribute.getAttribute().getRegisteredName(), attribute.getValue())));
        }
        if (entity instanceof Villager villager) text.append(" profession ").append(villager.getVillagerData().profession().getRegisteredName());
        if (entity.getRemainingFireTicks() > 0) text.append(" burning ").append(entity.getRemainingFireTicks());
        entity.entityTags().stream().sorted().forEach(tag -> text.append(" tag ").append(tag));
        return text.toString();
    }

    private ServerPlayer requirePlayer() {
        if (current == null) throw new IllegalStateException("No player has joined");
        return current;
    }

    private BlockPos pos(String[] words, int start) {
        return new BlockPos(coordinate(words[start], current.getX()), coordinate(words[start + 1], current.getY()), coordinate(words[start + 2], current.getZ()));
    }

    /** An absolute coordinate, or one relative to the player written ~N. */
    private static int coordinate(String word, double base) {
        if (word.startsWith("~")) return (int) Math.floor(base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0));
        return Integer.parseInt(word);
    }

    private Entity entity(String id) {
        int wanted = Integer.parseInt(id);
        for (var level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) if (entity.getId() == wanted) return entity;
        }
        throw new IllegalArgumentException("No entity with id " + id);
    }
}
