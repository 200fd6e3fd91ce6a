/*
 * A trident-based item whose use launches the player in the direction they are looking, instead of
 * starting a throw. On the server the launch is refused if the estimated landing block lies in a
 * ward the player cannot modify. Otherwise the launch applies velocity, an 80-tick cooldown, one
 * point of durability damage, particles and a sound. Its tooltip comes entirely from the shared
 * DefinedItem layout.
 */
package dev.evvaza.item;

import dev.evvaza.claim.ClaimState;
import dev.evvaza.content.ContentDefinition;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class GalePikeItem extends TridentItem implements DefinedItem {
    private final ContentDefinition definition;

    public GalePikeItem(ContentDefinition definition, Properties properties) {
        super(properties);
        this.definition = definition;
    }

    @Override
    public ContentDefinition definition() {
        return definition;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown check runs on both sides, so a use during cooldown fails before any client
        // prediction.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        // The client only reports success; all movement and world effects happen on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        ServerPlayer serverPlayer = (ServerPlayer) player;
        // Looking straight ahead horizontally, the impulse is 2.1 forward plus 0.28 up. The upward
        // part is added after normalising, so it does not shrink the forward speed.
        Vec3 impulse = player.getLookAngle().normalize().scale(2.1D).add(0.0D, 0.28D, 0.0D);
        // Estimates the landing point as four steps of the impulse from the player. Looking level,
        // that is 8.4 blocks ahead and about 1.1 up. Only this single block is checked against
        // wards.
        BlockPos destination = BlockPos.containing(player.position().add(impulse.scale(4.0D)));
        if (!ClaimState.get(serverLevel).canModify(serverPlayer, serverLevel, destination)) {
            serverPlayer.sendOverlayMessage(Component.literal("The Gale Pike cannot cross that ward."));
            return InteractionResult.FAIL;
        }
        player.setDeltaMovement(impulse);
        // Flags the velocity set on the server so it is sent to the player's client.
        player.syncVelocity = true;
        // At 20 ticks per second, 80 ticks is a 4-second cooldown.
        player.getCooldowns().addCooldown(stack, 80);
        stack.hurtAndBreak(1, player, hand);
        serverLevel.sendParticles(ParticleTypes.GUST, player.getX(), player.getY() + 0.6D, player.getZ(), 28, 0.4D, 0.5D, 0.4D, 0.04D);
        serverLevel.playSound(
                null,
                player.blockPosition(),
                SoundEvents.TRIDENT_RIPTIDE_2.value(),
                SoundSource.PLAYERS,
                1.0F,
                1.1F
        );
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // Replaces the trident tooltip with the shared Evvaza layout.
        appendEvvazaTooltip(stack, context, display, out, flag);
    }
}
