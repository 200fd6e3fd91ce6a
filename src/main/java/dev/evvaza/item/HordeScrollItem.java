/*
 * A scroll bound to one School that starts a horde trial when used at night. It always shows an
 * enchantment glint, colours its name with the school's colour, and builds its tooltip from
 * translation keys. On use, the server rejects the scroll if the player already has an active
 * trial or if it is daytime in a dimension with skylight. It consumes one scroll only when
 * HordeTrialEngine reports that the trial started.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.gameplay.HordeTrialEngine;
import dev.evvaza.magic.School;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class HordeScrollItem extends EvvazaItem {
    private final School school;

    public HordeScrollItem(ContentDefinition definition, Properties properties, School school) {
        super(definition, properties);
        this.school = school;
    }

    public School school() {
        return school;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The mask keeps only the low 24 RGB bits of the school colour and drops any alpha byte.
        return Component.translatable(this.getDescriptionId())
                .withStyle(Style.EMPTY.withColor(school.color() & 0xFFFFFF));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // Schools not listed here fall back to white.
        ChatFormatting color = switch (school) {
            case FIRE -> ChatFormatting.GOLD;
            case ICE -> ChatFormatting.AQUA;
            case LIGHTNING -> ChatFormatting.YELLOW;
            case AIR -> ChatFormatting.GREEN;
            case ENDER -> ChatFormatting.LIGHT_PURPLE;
            case SOUL -> ChatFormatting.DARK_AQUA;
            default -> ChatFormatting.WHITE;
        };

        // The title key is built from the school id, so each school needs its own
        // "<id>_scroll.title" entry.
        out.accept(Component.translatable("tooltip.evvaza." + school.id() + "_scroll.title").withStyle(color));
        out.accept(Component.translatable("tooltip.evvaza.horde_scroll.desc").withStyle(ChatFormatting.GRAY));
        out.accept(Component.translatable("tooltip.evvaza.horde_scroll.night").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        out.accept(Component.translatable("tooltip.evvaza.horde_scroll.rewards").withStyle(ChatFormatting.GOLD));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.FAIL;
        // Any client language code starting with "es" gets the Spanish messages below; every other
        // language gets English.
        boolean es = sp.clientInformation().language().startsWith("es");

        // A player can have only one trial at a time; a second scroll is refused without being
        // used up.
        if (HordeTrialEngine.isTrialActive(sp)) {
            sp.sendSystemMessage(Component.literal(es ? "Ya tienes una prueba de horda activa." : "You already have an active horde trial.")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        ServerLevel serverLevel = (ServerLevel) level;

        // Allow at night (12500 to 23500 of the day cycle), or any time in the Nether, the End or dimensions without skylight
        long time = serverLevel.getOverworldClockTime();
        // floorMod keeps the value in 0 to 23999 even for negative clock values. For example, a
        // clock of 37000 gives 13000, which counts as night.
        long dayTime = Math.floorMod(time, 24000L);
        // Both bounds are inclusive, so tick 12500 and tick 23500 both count as night.
        boolean isNight = (dayTime >= 12500L && dayTime <= 23500L) || 
                serverLevel.dimension() == Level.NETHER || 
                serverLevel.dimension() == Level.END || 
                !serverLevel.dimensionType().hasSkyLight();

        if (!isNight) {
            sp.sendSystemMessage(Component.literal(es ? "Los pergaminos de horda solo pueden invocarse durante la noche." : "Horde scrolls can only be invoked under the shroud of night.")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // One scroll is used up only if the engine reports that the trial started; otherwise the
        // result is FAIL and the scroll is kept.
        boolean started = HordeTrialEngine.startScrollTrial(sp, this.school);
        if (started) {
            ItemStack stack = player.getItemInHand(hand);
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.FAIL;
    }
}
